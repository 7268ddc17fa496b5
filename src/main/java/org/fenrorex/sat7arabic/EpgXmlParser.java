package org.fenrorex.sat7arabic;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the programme guide XML: one {@code programme} element per programme with the attributes {@code date}
 * (yyyy-MM-dd), {@code start} (HH:mm:ss, UTC) and {@code image}, holding its texts ({@code programTitle},
 * {@code episodeTitle}, {@code programDescription}, {@code episodeDescription}) once in an {@code English}
 * element and once in an element named by the channel's language. The English texts are taken when the app
 * runs in English, the channel language's otherwise. Missing texts are "". A programme whose date or start is
 * missing or malformed makes the whole guide unreadable ({@link XmlPullParserException}).
 */
public class EpgXmlParser
{
	private static final String PROGRAMME = "programme";
	private final String mLanguageTag;

	public EpgXmlParser(Context context)
	{
		mLanguageTag = AppPreferences.isEnglish(context) ? "English" : MainActivity.CHANNEL.getEpgOtherLangaugeTag();
	}

	public List<EpgEntry> parse(InputStream in) throws XmlPullParserException, IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			List<EpgEntry> entries = new ArrayList<EpgEntry>();
			Map<String, String> texts = new HashMap<String, String>();
			String date = null, start = null, image = null;
			boolean inLanguage = false;

			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG)
				{
					if (PROGRAMME.equals(name))
					{
						date = parser.getAttributeValue(null, "date");
						start = parser.getAttributeValue(null, "start");
						image = parser.getAttributeValue(null, "image");
						texts.clear();
					}
					else if (mLanguageTag.equals(name))
						inLanguage = true;
					else if (inLanguage)
						texts.put(name, parser.nextText().trim());
				}
				else if (event == XmlPullParser.END_TAG)
				{
					if (mLanguageTag.equals(name))
						inLanguage = false;
					else if (PROGRAMME.equals(name))
					{
						try
						{
							entries.add(new EpgEntry(text(texts, "episodeTitle"), text(texts, "programTitle"),
									text(texts, "episodeDescription"), text(texts, "programDescription"),
									image == null ? "" : image, date, start));
						}
						catch (RuntimeException e)
						{
							// A missing or malformed date or start is a parse error, not a crash of the loader.
							throw new XmlPullParserException("programme without a valid date and start", parser, e);
						}
					}
				}
			}
			return entries;
		}
		finally
		{
			in.close();
		}
	}

	private static String text(Map<String, String> texts, String name)
	{
		String text = texts.get(name);
		return text == null ? "" : text;
	}
}
