/*
 * Copies the body of an incoming SMS into a given EditText when the sender matches one fixed
 * address. Because the constructor takes the EditText, the receiver must be registered in code and
 * not declared in the manifest.
 */
package com.beltevan.yunhao.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

public class SmsReciver extends BroadcastReceiver
{
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private EditText editText;
	
	public SmsReciver(EditText editText)
	{
		this.editText = editText;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION.equals(intent.getAction()))
		{
			SmsMessage[] msgs = getMessageFromIntent(intent);
			if (msgs != null && msgs.length > 0)
			{
				for (SmsMessage msg : msgs)
				{
					if ("10086".equals(msg.getDisplayOriginatingAddress()))
					{
						// Each matching message overwrites the text, so when several arrive at
						// once the last one wins.
						editText.setText(msg.getDisplayMessageBody());
					}
				}
			}
		}
	}

	/**
	 * Turns each raw PDU in the "pdus" extra into an SmsMessage, keeping their order.
	 */
	public static SmsMessage[] getMessageFromIntent(Intent intent)
	{
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++)
		{
			byte[] bytedata = (byte[]) pdus[i];
			messages[i] = SmsMessage.createFromPdu(bytedata);
		}
		return messages;
	}
}
