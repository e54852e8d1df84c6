/*
 * Displays one message passed in the intent as a parcelable under INTENT_DETAIL_MESSAGE: its
 * trimmed subject, its date line, a reply arrow only when an answer is expected, and the body. The
 * body's anchor tags are rewritten into plain "text - target" form, and the result is rendered as
 * HTML into a single paragraph view.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cz.nordevio.fio.api.DetailMessage;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

/**
 * Shows the detail of a message.
 *
 */
public class MessageDetailActivity extends BaseActivity {
	
	public static final String INTENT_DETAIL_MESSAGE = "MESSAGE_DETAIL";
	private LayoutInflater inf;
	private SAXParserFactory parserFactory = null;
	private DetailMessage dm;
	private LinearLayout list;
	private TextView title;
	private TextView date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg_detail_layout);
		
		setTitle(R.string.msg_title);
		setTitleBarIcon(R.drawable.title_bar_icon_fiozpravy);
		
		dm = getIntent().getParcelableExtra(INTENT_DETAIL_MESSAGE);
		
		inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = (LinearLayout) findViewById(R.id.nws_detail_list_ll);
		title = (TextView) findViewById(R.id.nws_detail_title_tv);
		date = (TextView) findViewById(R.id.nws_detail_date_tv);
		
		// The arrow stays visible only when the message expects an answer.
		if (!dm.getAnswerExpected())
			((ImageView)findViewById(R.id.msg_arrow)).setVisibility(View.GONE);
		
		title.setText(dm.getSubject().trim());
		date.setText(dm.getDateLine());

		parseText1(dm.getContent());
	}
	
	private void parseText1(String content)
	{
		if (content != null)
		{
			// Group 1 is the text between the first quote after the tag name and the next quote,
			// and group 2 is the anchor text, so <A href="u">Go</A> becomes "Go - u"; DOTALL lets
			// an anchor span several lines.
			Pattern pat = Pattern.compile("<A[^\"]*.(.+?)\".*?>(.+?)<\\/A>", Pattern.DOTALL);
			Matcher mat = pat.matcher(content);
			
			while (mat.find())
			{
				String wholeThing = mat.group();
				String link = mat.group(1);
				String word = mat.group(2);
				
				// The matcher keeps scanning the string it was created on, while replace rewrites
				// every identical occurrence in content, so a repeated anchor is replaced all at
				// once.
				content = content.replace(wholeThing, word+" - "+link);
			}
			
			// The same rewrite for lowercase tags; each pass only matches anchors whose opening
			// and closing tags use its case.
			pat = Pattern.compile("<a[^\"]*.(.+?)\".*?>(.+?)<\\/a>", Pattern.DOTALL);
			mat = pat.matcher(content);
			
			while (mat.find())
			{
				String wholeThing = mat.group();
				String link = mat.group(1);
				String word = mat.group(2);
				
				content = content.replace(wholeThing, word+" - "+link);
			}
			
			// The whole body goes into one paragraph view; a null body adds nothing.
			addParagraph(content);
		}
	}
	
	private void addParagraph(String text)
	{
		View toAdd = inf.inflate(R.layout.msg_paragraph, null);
		TextView para = (TextView)toAdd.findViewById(R.id.msg_paragraph);
		
		// Html.fromHtml interprets the remaining markup, and SPANNABLE keeps the result as styled
		// spans.
		para.setText(Html.fromHtml(text), BufferType.SPANNABLE);
		list.addView(toAdd);
	}
}
