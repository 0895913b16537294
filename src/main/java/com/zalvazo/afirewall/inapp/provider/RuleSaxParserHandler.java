/*
 * Turns SAX parse events into a list of SceneColumns.Rule objects. startDocument creates an empty
 * list. startElement clears the text buffer and opens a new Rule at each rule tag. characters
 * appends text to the buffer. endElement copies the buffered text into the Rule field matching the
 * closing tag's name and then clears the buffer. A closing rule tag adds the current Rule to the
 * list, which getRules returns after parsing.
 */
package com.zalvazo.afirewall.inapp.provider;

import com.zalvazo.afirewall.inapp.utils.Mathmatics;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleSaxParserHandler extends DefaultHandler
{
	// 用来保存解析到的所有内容
	private ArrayList<SceneColumns.Rule>	mRuleList;
	
	/**
	 * Rule currently being filled. endElement ignores every element until the first rule tag
	 * creates one, and each later rule tag replaces it with a fresh instance.
	 */
	private SceneColumns.Rule			mRule;
	// 标记当前解析的内容
	private String			builder;
	
	/**
	 * Returns the list itself, not a copy. It is null until startDocument has run.
	 */
	public ArrayList<SceneColumns.Rule> getRules()
	{
		return mRuleList;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		super.characters(ch, start, length);
		// A parser may deliver one element's text in several calls, so chunks are appended rather
		// than replaced. For example, "12" delivered as "1" and then "2" ends up as "12".
		builder = builder + new String(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
		throws SAXException
	{
		super.endElement(uri, localName, name);
		if (mRule != null)
		{
			// Tag names match case-insensitively, so <Hour> and <hour> set the same field.
			if (localName.equalsIgnoreCase("hour"))
			{
				// Numeric fields are set only when Mathmatics.isInteger accepts the text.
				// Otherwise the Rule keeps its earlier value, so <hour>ab</hour> leaves mStartHour
				// unchanged.
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mStartHour = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("minutes"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mStartMinute = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("sceneendhours"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mEndHour = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("sceneendminutes"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mEndMinute = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("daysofweek"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mDaysOfWeek = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("blockmode"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mBlockMode = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("hangupmode"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mHangupMode = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("smsblockmode"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mSmsBlockMode = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("smsresponsesetup"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mCallSmsResponseSetup = Integer
						.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("smsresponsecontent"))
			{
				// Text fields are copied as they are, with no check, and are empty when the
				// element had no text.
				mRule.mCallSmsResponseContent = (builder.toString());
				
			}
			else if (localName.equalsIgnoreCase("smsresponsepeople"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mCallSmsResponsePeople = Integer.valueOf(builder
						.toString());
			}
			else if (localName.equalsIgnoreCase("smssmsresponsesetup"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mSmsSmsResponseSetup = Integer.valueOf(builder
						.toString());
			}
			else if (localName.equalsIgnoreCase("smssmsresponsecontent"))
			{
				mRule.mSmsSmsResponseContent = (builder.toString());
				
			}
			else if (localName.equalsIgnoreCase("smssmsresponsepeople"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mSmsSmsResponsePeople = Integer.valueOf(builder
						.toString());
			}
			else if (localName.equalsIgnoreCase("additional"))
			{
				mRule.mAdditional = (builder.toString());
				
			}
			else if (localName.equalsIgnoreCase("duration"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mDuration = Integer.valueOf(builder.toString());
			}
			else if (localName.equalsIgnoreCase("type"))
			{
				mRule.mType = (builder.toString());
				
			}
			else if (localName.equalsIgnoreCase("ringtime"))
			{
				if (Mathmatics.isInteger(builder.toString()))
					mRule.mRingTime = Integer.valueOf(builder.toString());
			}
			else
			{
				if (localName.equalsIgnoreCase("rule"))
				{
					// The same Rule object goes into the list. The next rule start tag creates a
					// new instance, so an added rule is never overwritten by later elements.
					mRuleList.add(mRule);
				}
			}
			// The buffer is cleared after each end tag inside a rule, so one field's text cannot
			// carry into the next field.
			builder = "";
		}
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// Each document starts a new list, so reusing the handler for a second parse drops the
		// rules from the first.
		mRuleList = new ArrayList<SceneColumns.Rule>();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
		Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// The buffer is cleared at every start tag, which discards text such as whitespace that
		// sits between tags.
		builder = "";
		if (localName.equalsIgnoreCase("rule"))
		{
			mRule = new SceneColumns.Rule();
		}
	}
}
