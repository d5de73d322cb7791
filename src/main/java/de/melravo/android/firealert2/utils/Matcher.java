/*
 * Decides which active trigger configuration, if any, an incoming message or call sets off.
 * Triggers from the database helpers are tried in list order. Each is first checked against its
 * weekday and time window, then its sender and/or keywords are compared with the message, using
 * either a case-insensitive substring test or a '*'/'?' wildcard match on normalized text. Message
 * triggers whose exclude keywords match are skipped. The first trigger that passes is returned, or
 * null when none does, and every method is synchronized on the instance, so concurrent calls run
 * one after another.
 */
package de.melravo.android.firealert2.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.model.MessageVO;

import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Matcher implements Constants {
	
	private Context mContext;
	
	private Logger LOG = LoggerFactory.getLogger(Matcher.class);
	
	public Matcher(Context context) {
		mContext = context;
		LOG.info(" -> start Matcher");
	}
	
	public synchronized MessageConfigurationVO isSMSMatch(MessageVO mMessage) {
		return handleMessage(mMessage);
	}
	
	public synchronized MessageConfigurationVO isMMSMatch(MessageVO mMessage) {
		return handleMessage(mMessage);
	}
	
	public synchronized CallConfigurationVO isCallMatch(CallVO mCall) {
		return handleCall(mCall);
	}
	
	private synchronized MessageConfigurationVO handleMessage(MessageVO mMessage) {

		// Read Configuration
		List<MessageConfigurationVO> wConfig = readTriggerConfigSmsMms();		
		// Init Vars
		boolean mMatchTrigger = false;
		MessageConfigurationVO rConfig = null;
		// Start Matcher
		for (MessageConfigurationVO trigger_Config : wConfig) {
			LOG.info(" -> {}", trigger_Config.toString() );
			// The time window is checked before any text, so a trigger outside its hours or
			// weekdays is never compared.
			if (isInSchedulerTime(trigger_Config.TRIGGER_SCHEDULER_FROM,
					trigger_Config.TRIGGER_SCHEDULER_TO, Utils.getBooleanArrayFromString(trigger_Config.TRIGGER_SCHEDULER_WEEKDAYS))) {
				if ((!TextUtils.isEmpty(trigger_Config.TRIGGER_SENDER)) && (TextUtils.isEmpty(trigger_Config.TRIGGER_SUBJECT_BODY_INCL))) {
					LOG.info(" -> Check Sender");
					mMatchTrigger = isMatch(mMessage.MESSAGE_SENDER,
							mMessage.MESSAGE_SUBJECT, mMessage.MESSAGE_BODY,
							getTriggerSender(trigger_Config.TRIGGER_SENDER),
							FIREALERT2_TRIGGER_SEARCH_SENDER,
							trigger_Config.TRIGGER_WILDCARD);
					if (mMatchTrigger) {
						rConfig = trigger_Config;
						LOG.info(" -> Trigger match sender");
					}
				} else if ((TextUtils.isEmpty(trigger_Config.TRIGGER_SENDER)) && (!TextUtils.isEmpty(trigger_Config.TRIGGER_SUBJECT_BODY_INCL))) {
					LOG.info(" -> Check Keywords");
					mMatchTrigger = keywordsMatch(mMessage,
							trigger_Config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL,
							trigger_Config.TRIGGER_SUBJECT_BODY_INCL,
							trigger_Config.TRIGGER_WILDCARD);
					if (mMatchTrigger) {
						rConfig = trigger_Config;
						LOG.info(" -> Trigger match subject/body");
					}
				} else {
					// Reached when both sender and keywords are set, and also when both are empty
					// strings. In the empty case the keyword list yields no token, so
					// keywordsMatch returns false and the trigger never fires.
					LOG.info(" -> Check Sender & Keywords");
					mMatchTrigger = isMatch(mMessage.MESSAGE_SENDER,
							mMessage.MESSAGE_SUBJECT, mMessage.MESSAGE_BODY,
							getTriggerSender(trigger_Config.TRIGGER_SENDER),
							FIREALERT2_TRIGGER_SEARCH_SENDER,
							trigger_Config.TRIGGER_WILDCARD);
					if (mMatchTrigger) {
						LOG.info(" -> Trigger match sender");
						mMatchTrigger = keywordsMatch(mMessage,
								trigger_Config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL,
								trigger_Config.TRIGGER_SUBJECT_BODY_INCL,
								trigger_Config.TRIGGER_WILDCARD);
					}
					if (mMatchTrigger) {
						rConfig = trigger_Config;
						LOG.info(" -> Trigger match sender and subject/body");
					}
				}
				// Exclude keywords are checked only after a positive match. If any of them hits,
				// rConfig is reset and the loop moves on, so a later trigger can still match the
				// same message.
				if (mMatchTrigger) {
					LOG.info(" -> Check Exclude Keywords");
					if ((rConfig != null)
							&& (!TextUtils
									.isEmpty(rConfig.TRIGGER_SUBJECT_BODY_EXCL))) {
						if (keywordsMatch(mMessage, rConfig.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL,
						rConfig.TRIGGER_SUBJECT_BODY_EXCL,
						rConfig.TRIGGER_WILDCARD)) {
							rConfig = null;
							LOG.warn(" -> There are exclude keywords matching");
							// excluded, try the next trigger
							continue;
						}
					}
					// The first trigger that matches and is not excluded wins, and later ones are
					// not examined.
					break;
				}
			} else {
				LOG.warn(" -> Trigger not in scheduler");
			}
		}
		
		return rConfig;
		
	}
	
	/**
	 * Calls are matched on the sender only, with no keywords and no exclusion. The first trigger
	 * inside its time window whose sender matches is returned.
	 */
	private synchronized CallConfigurationVO handleCall(CallVO mCall) {
		
		// Read Configuration
		List<CallConfigurationVO> wConfig = readTriggerConfigCall(FIREALERT2_TRIGGER_SEARCH_SENDER);		
		// Init Vars
		boolean mMatchTrigger = false;
		CallConfigurationVO rConfig = null;
		// Start Matcher
		for (CallConfigurationVO trigger_Config : wConfig) {
			LOG.info(" -> {}", trigger_Config.toString() );
			if (isInSchedulerTime(trigger_Config.TRIGGER_SCHEDULER_FROM,
					trigger_Config.TRIGGER_SCHEDULER_TO, Utils.getBooleanArrayFromString(trigger_Config.TRIGGER_SCHEDULER_WEEKDAYS))) {
				LOG.info(" -> Check Sender");
				mMatchTrigger = isMatch(mCall.CALL_SENDER, null, null, getTriggerSender(trigger_Config.TRIGGER_SENDER), FIREALERT2_TRIGGER_SEARCH_SENDER, trigger_Config.TRIGGER_WILDCARD);
				if (mMatchTrigger) {
					rConfig = trigger_Config;
					LOG.info(" -> Trigger match sender");
					break;
				}
			} else {
				LOG.warn(" -> Trigger not in scheduler");
			}
		}
		
		return rConfig;
		
	}
	
	private synchronized List<MessageConfigurationVO> readTriggerConfigSmsMms() {
		return DataHelperMessageConfiguration.getActiveTriggerList(mContext);
	}
	
	private synchronized List<CallConfigurationVO> readTriggerConfigCall(int triggerType) {
		return DataHelperCallConfiguration.getActiveTriggerList(mContext);
	}
	
	/**
	 * Splits the keywords on ';' and tests each one against subject and body. With AND, the result
	 * is true only if every token matches, and the loop stops at the first miss. With OR, the
	 * first hit returns true. Example: "fire;alarm" with AND against the body "Fire in hall"
	 * matches fire, then fails on alarm, giving false. An empty or separator-only list gives
	 * false.
	 */
	private synchronized boolean keywordsMatch(MessageVO mMessage, int searchCondition, String keywords, boolean wildcard) {
		
		boolean rMatch = false;
		StringTokenizer tokenizer = new StringTokenizer(keywords, FIREALERT2_TRIGGER_TEXT_SEPARATOR);
		tokens:
		while (tokenizer.hasMoreTokens()) {
			switch (searchCondition) {
			case FIREALERT2_SEARCH_CONDITION_AND:
				if (isMatch(mMessage.MESSAGE_SENDER, mMessage.MESSAGE_SUBJECT, mMessage.MESSAGE_BODY, tokenizer.nextToken(),
						FIREALERT2_TRIGGER_SEARCH_SUBJECT_BODY, wildcard)) {
					rMatch = true;
				} else {
					rMatch = false;
					break tokens;
				}
				break;
			case FIREALERT2_SEARCH_CONDITION_OR:
				if (isMatch(mMessage.MESSAGE_SENDER, mMessage.MESSAGE_SUBJECT, mMessage.MESSAGE_BODY, tokenizer.nextToken(),
						FIREALERT2_TRIGGER_SEARCH_SUBJECT_BODY, wildcard)) {
					rMatch = true;
					break tokens;
				}
				break;
			}
		}
		
		return rMatch;
	}
	
	private synchronized String getTriggerSender(String triggerSender) {
		
		String mTriggerSender;
		
		if (triggerSender.startsWith(FIREALERT2_CONTACT_URI_PREFIX)) {
			mTriggerSender = ContactServices.getNumberOrEmail(mContext.getContentResolver(),Uri.parse(triggerSender));
		} else {
			mTriggerSender = triggerSender;
		}
		
		LOG.info(" -> Trigger Sender: \" {} \"", mTriggerSender);
		
		return mTriggerSender;
		
	}
	
	/**
	 * Both the trigger text and the message text are normalized by getStringBasis before
	 * comparing. Without wildcard, the trigger text only has to occur somewhere in the sender,
	 * subject or body. With wildcard, the whole field must fit the pattern. A null trigger text,
	 * null fields and any other search code all give false.
	 */
	private synchronized boolean isMatch(String mSender, String mSubject, String mBody, String mTriggerText, int mTriggerSearch, boolean wildcard) {

		switch (mTriggerSearch) {

		case FIREALERT2_TRIGGER_SEARCH_SENDER:
			// Sender
			if (mTriggerText != null) {
				if (wildcard) {
					if ((mSender != null) && (recursiveMatch(getStringBasis(mTriggerText), getStringBasis(mSender), false))) {
						LOG.info(" -> Sender Match (Wildcard) : {}", mTriggerText);
						return true;
					} else {
						LOG.info(" -> Sender does NOT Match (Wildcard) : {}", mTriggerText);
					}
				} else {
					if ((mSender != null) && (oldMatch(getStringBasis(mTriggerText), getStringBasis(mSender)))) {
						LOG.info(" -> Sender Match (Classic) : {}", mTriggerText);
						return true;
					} else {
						LOG.info(" -> Sender does NOT Match (Classic) : {}", mTriggerText);
					}
				}
			}
			break;	
		case FIREALERT2_TRIGGER_SEARCH_SUBJECT_BODY:
			// Subject & Body
			if (mTriggerText != null) {
				if (wildcard) {
					if ( 		
							(((mSubject != null)	&& recursiveMatch(getStringBasis(mTriggerText), getStringBasis(mSubject), false))	|| 
							 ((mBody != null)		&& recursiveMatch(getStringBasis(mTriggerText), getStringBasis(mBody), false))
							)
						) {
						LOG.info(" -> Keyword Match (Wildcard) : {}",mTriggerText);
						return true;
					} else {
						LOG.info(" -> Keyword does NOT Match (Wildcard) : {}",mTriggerText);
					}
				} else {
					if ( 		
							(((mSubject != null)	&& oldMatch(getStringBasis(mTriggerText), getStringBasis(mSubject)))	|| 
							 ((mBody != null)		&& oldMatch(getStringBasis(mTriggerText), getStringBasis(mBody)))
							)
						) {
						LOG.info(" -> Keyword Match (Classic): {}",mTriggerText);
						return true;
					} else {
						LOG.info(" -> Keyword does NOT Match (Classic) : {}",mTriggerText);
					}	
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * Matches str against a pattern where '*' stands for any run of characters, including none,
	 * and '?' for exactly one; the whole string must be used up. For '*', it tries the rest of the
	 * pattern at each suffix of str, skipping the fewest characters first. Example: "12*9" against
	 * "12349" matches 1 and 2, then '*' tries "9" against "349", "49" and "9", where it succeeds.
	 * Callers pass false, so letters compare case-insensitively.
	 */
	private synchronized boolean recursiveMatch(String strWildcard, String str, boolean fCasesensitive)
	{
	  while (strWildcard.length() != 0)
	  {
	    switch (strWildcard.charAt (0))
	    {
	      case '*':
	        strWildcard = strWildcard.substring (1);
	        do
	        {
	          if (recursiveMatch (strWildcard, str, fCasesensitive))
	            return true;
	          if (str.length() == 0)
	            return false;
	          str = str.substring (1);
	        }
	        while (true);
	      case '?':
	        if (str.length() == 0)
	          return false; // a "?" must match one character
	        break;
	      default:
	        if (str.length() == 0)
	          return false;
	        if (fCasesensitive)
	        {
	          if (strWildcard.charAt (0) != str.charAt (0))
	            return false;
	        }
	        else
	        {
	          if (Character.toLowerCase(strWildcard.charAt (0)) != Character.toLowerCase (str.charAt (0)))
	            return false; // no match
	        }
	        break;
	    }
	    // Each matched '?' or literal consumes one character from both the pattern and the string.
	    strWildcard = strWildcard.substring (1);
	    str = str.substring (1);     
	  }
	  // A used-up pattern matches only if the string is used up too, so "12" does not match "123".
	  return str.length() == 0;
	}

	/**
	 * Plain substring test, so an empty search text matches any text.
	 */
	private synchronized boolean oldMatch(String search, String text) {
		if (text.indexOf(search) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Trims, lowercases, spells ä, ö, ü and ß as ae, oe, ue and ss, and turns newlines into
	 * spaces. As a result "Straße" and "STRASSE" both become "strasse" and compare equal.
	 */
	private synchronized String getStringBasis(String mString) {

		String rString = mString.trim();
		rString = rString.toLowerCase();
		rString = rString.replace("ä", "ae");
		rString = rString.replace("ö", "oe");
		rString = rString.replace("ü", "ue");
		rString = rString.replace("ß", "ss");
		rString = rString.replace("\n", " ");
		
		LOG.info(" -> String Basis: \" {} \"", rString);
		
		return rString;
	}
	
	/**
	 * Times are minutes after midnight, and start equal to end means the whole day. When start is
	 * later than end, the window wraps past midnight: start 1320 and end 360 accept 1410 and 300
	 * but not 720. The end is exclusive. weekDays is indexed by Time.weekDay, where 0 is Sunday,
	 * so the array needs seven entries.
	 */
	private synchronized boolean isInSchedulerTime(int startTime, int endTime, boolean[] weekDays) {
		
		boolean inTime = false;
		
		final Time currentTime = new Time();
		currentTime.setToNow();	
		
		// Check weekday
		if (weekDays[currentTime.weekDay]) {
			if (startTime == endTime) {
				// all day
				inTime = true;
			} else {
				int currentTimeInMinutes = currentTime.hour*60 + currentTime.minute;
				
				if (startTime > endTime) {
					if (currentTimeInMinutes >= startTime || currentTimeInMinutes < endTime) {
						inTime = true;
					}
				} else {
					if (currentTimeInMinutes >= startTime && currentTimeInMinutes < endTime) {
						inTime = true;
					}
				}
			}
		}

		return inTime;
	}
}
