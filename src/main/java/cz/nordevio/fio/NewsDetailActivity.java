/*
 * Shows one news item passed in the Intent. Its title and date go to text views, and its detail
 * markup is parsed with SAX into a vertical list of paragraph, header and signature views. One
 * handler keeps the parsing state across callbacks and appends a view through addParagraph,
 * addHeader or addSubscription as each element closes. If parsing fails, the views it added are
 * removed and the whole text is shown as one paragraph with its tags stripped.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.entity.NewsEntity;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class NewsDetailActivity extends BaseActivity {

  private NewsEntity newsEntity;

  private LinearLayout list;

  private TextView title;

  private TextView date;

  private LayoutInflater inflater;

  private SAXParserFactory parserFactory = null;

  private org.xml.sax.helpers.DefaultHandler handler = null;

  /**
   * Extra key under which the caller puts the NewsEntity parcelable.
   */
  public static final String INTENT_NEWS_ENTITY = "NEWS_ENTITY";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.nws_detail_layout);
    setTitle(R.string.nws_title);
    setTitleBarIcon(R.drawable.title_bar_icon_zpravy);

    newsEntity =
        (NewsEntity) getIntent().getParcelableExtra(INTENT_NEWS_ENTITY);

    parserFactory = SAXParserFactory.newInstance();
    // The handler matches on localName, which a parser fills only when it is namespace aware.
    parserFactory.setNamespaceAware(true);

    if (handler == null) {

      try {

        // Holds one state at a time. PARAGRAPH and SUBSCRIPTION collect text into paraText, HEADER
        // into headerText and ANCHOR into anchorText, and a p with class podpis switches to
        // SUBSCRIPTION until that outer paragraph closes.
        handler = new org.xml.sax.helpers.DefaultHandler() {

          private final static int PARAGRAPH = 0;

          private final static int HEADER = 1;

          private final static int SUBSCRIPTION = 2;

          private final static int ANCHOR = 3;

          private int state;

          private String paraText;

          private String anchorText;

          private String anchorLink;

          private String headerText;

          private int paraDepth = 0; // <- jen parent
          // vytvarime mezi ptextem a dalsim <p> novy paragraph.

          public void startDocument() {
            // Resets every field, so the handler can be reused for another parse.
            paraText = "";
            paraDepth = 0;
            anchorText = null;
            anchorLink = null;
            headerText = null;
            state = PARAGRAPH;
          }

          public void startElement(String uri, String localName, String qName,
              Attributes attrs) {

            // Only the outermost p clears the text and checks its class; nested p elements just
            // raise the depth, so their text joins the outer paragraph. Text lying between two
            // top-level paragraphs is cleared when the next one opens.
            if (localName.equals("p")) {
              paraDepth++;

              if (paraDepth <= 1) {
                paraText = "";

                String classAttr = attrs.getValue("class");
                if (classAttr != null && classAttr.equals("podpis")) {
                  state = SUBSCRIPTION;
                }

              }

            } else

            if (localName.equals("br")) {
              paraText = paraText.concat("\n");

            } else

            if (localName.equals("a")) {

              // A link counts only inside a signature paragraph; elsewhere the text of an a
              // element stays in the surrounding paragraph.
              if (state == SUBSCRIPTION) {
                state = ANCHOR;

                String hrefAttr = attrs.getValue("href");
                if (hrefAttr != null) {
                  anchorLink = hrefAttr;
                }

                // .. onEnd resetuje 'state'.

              }

            } else

            if (localName.equals("h3")) {
              state = HEADER;

            }

          }

          @Override
          public void endElement(String uri, String localName, String qName) {

            if (localName.equals("p")) {
              paraDepth--;

              // The paragraph is emitted only when its outermost p closes, either as a signature
              // block or as a plain paragraph.
              if (paraDepth == 0) {

                if (state == SUBSCRIPTION) {
                  addSubscription(paraText, anchorLink, anchorText);
                  state = PARAGRAPH;

                } else {
                  addParagraph(paraText);

                }

                paraText = "";
              }

            } else

            if (localName.equals("a")) {
              if (state == ANCHOR) {
                state = SUBSCRIPTION;
              }

            } else

            if (localName.equals("h3")) {
              // Adds the header when h3 closes and always returns to PARAGRAPH, even if the h3 sat
              // inside a signature.
              addHeader(headerText);
              state = PARAGRAPH;

            }

          }

          public void characters(char[] ch, int start, int length) {

            switch (state) {
            case PARAGRAPH:
            case SUBSCRIPTION:
              paraText = paraText.concat(new String(ch, start, length));
              break;

            case HEADER:
              // Header and anchor text replace the field with each chunk instead of appending to
              // it, unlike paragraph text.
              headerText = new String(ch, start, length);
              break;

            case ANCHOR:
              anchorText = new String(ch, start, length);
              break;
            }

          }

        };

      } catch (Exception e) {
        Log.e("Debug", "Err", e);

        showMsgDialog(getString(R.string.nws_dia_parse_title),
            getString(R.string.nws_dia_parse_text), true);
      }

    }

    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    list = (LinearLayout) findViewById(R.id.nws_detail_list_ll);
    title = (TextView) findViewById(R.id.nws_detail_title_tv);
    date = (TextView) findViewById(R.id.nws_detail_date_tv);

    title.setText(newsEntity.getTitle().trim());
    date.setText(newsEntity.getFullDateString());

    parseText(newsEntity.getDetail());
  }

  private void parseText(String text) {

    // SAX needs a single root element, so the markup is wrapped: "<p>a</p><p>b</p>" becomes
    // "<root><p>a</p><p>b</p></root>".
    String toParse = "<root>".concat(text).concat("</root>");
    Log.v("Debug", "Parsing text:\n" + toParse);

    InputSource source = new InputSource(new StringReader(toParse));
    // Counted before parsing so that a failure removes only the views this parse added: with 0
    // before and 2 added, removeViews(0, 2) clears them.
    int childCountBefore = list.getChildCount();

    try {
      SAXParser parser = parserFactory.newSAXParser();
      parser.parse(source, handler);

    } catch (Exception e) {
      // The fallback strips each shortest <...> run from the unwrapped text, so
      // "<p>Hi<br/>there</p>" becomes "Hithere".
      Log.e("Debug", "Parsetxt", e);
      list.removeViews(childCountBefore, list.getChildCount() - childCountBefore);

      // Parsování se nezdařilo => zkusím odstranit html tagy a přidám
      // celý text jako jeden jednoduchý paragraf.
      addParagraph(text.replaceAll("\\<.*?\\>", ""));
    }

  }

  private void addParagraph(String text) {
    View toAdd = inflater.inflate(R.layout.nws_paragraph, null);
    TextView para = (TextView) toAdd.findViewById(R.id.nws_paragraph);

    // Trimming drops the leading and trailing newlines and spaces that br elements or the markup
    // left.
    para.setText(text.trim());
    list.addView(toAdd);
  }

  private void addSubscription(String text, final String link, String linkText) {

    RelativeLayout toAdd = (RelativeLayout) inflater.inflate(R.layout.nws_subscription, null);

    TextView subText = (TextView) toAdd.findViewById(R.id.nws_detail_sub_text);
    subText.setText(text.trim());

    TextView disclaimerText =
        (TextView) toAdd.findViewById(R.id.nws_detail_sub_disclaimer);

    // The link and its text are both required. Without either, the disclaimer line is hidden and
    // the block gets no click handler.
    if (linkText != null && link != null) {

      View wrapper = toAdd.findViewById(R.id.nws_detail_sub_ll);
      disclaimerText.setText(linkText);
      wrapper.setOnClickListener(new View.OnClickListener() {

        // Opens the link with ACTION_VIEW, letting the system pick an app for the URI.
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(link));
          startActivity(intent);
        }

      });

    } else {
      disclaimerText.setVisibility(View.GONE);
    }

    list.addView(toAdd);
  }

  private void addHeader(String text) {
    TextView toAdd = (TextView) inflater.inflate(R.layout.nws_header, null);
    // Unlike paragraph text, header text is not trimmed, and it is null if the h3 had no text.
    toAdd.setText(text);
    list.addView(toAdd);
  }

}
