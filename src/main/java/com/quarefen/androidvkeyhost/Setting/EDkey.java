/*
 * Builds a formatted key string from a lock ID, a four-digit token and two integer times, mapping
 * digits through the two lookup tables from SecurityArray. CreateKey first derives a four-digit
 * check value from the ID and token digits. It then encodes each time into six digits, joins the
 * sixteen digits and reorders them into four dash-separated groups. IV and Key return fixed
 * strings.
 */
package com.quarefen.androidvkeyhost.Setting;

public class EDkey
{

	public static String CreateKey(int iLockID, int iToken, int iDateTypeID, int iDateTypeValue1, int iDateTypeValue2)
	{
		int pkey = 0;
		int pToken = 0;
		String szKey = "";
		int LockID1, LockID2, LockID3, LockID4, LockID5, LockID6, LockID7, LockID8;
		int temp;
		int Token1, Token2, Token3, Token4;
		int sumKey = 0;
		int cSumKey = 0;

		pkey = iLockID;
		pToken = iToken;

		int a[] = SecurityArray.Array1();
		int b[] = SecurityArray.Array2();

		// Splits a six-digit ID into its digits. For example, 123456 gives 1, 2, 3, 4, 5, 6:
		// LockID2 = 12 - 10 = 2, LockID3 = 123 - 100 - 20 = 3.
		LockID1 = pkey / 100000;
		LockID2 = (pkey / 10000) - (LockID1 * 10);
		LockID3 = (pkey / 1000) - (LockID1 * 100) - (LockID2 * 10);
		LockID4 = (pkey / 100) - (LockID1 * 1000) - (LockID2 * 100) - (LockID3 * 10);
		LockID5 = (pkey / 10) - (LockID1 * 10000) - (LockID2 * 1000) - (LockID3 * 100) - (LockID4 * 10) ;
		LockID6 = pkey - (LockID1 * 100000) - (LockID2 * 10000) - (LockID3 * 1000) - (LockID4 * 100) - (LockID5 * 10);

		// Same split for the token: 9876 gives 9, 8, 7, 6.
		Token1 = pToken/1000;
		Token2 = (pToken/100) - (Token1 * 10);
		Token3 = (pToken/10) - (Token1 * 100) - (Token2 * 10);
		Token4 = pToken - (Token1 * 1000) - (Token2 * 100) - (Token3 * 10);


		// With the examples above, sumKey = 300 + 1 + 2 + 4 + 5 + 6 + 9 + 8 + 7 - 6 = 336.
		sumKey = LockID3 * 100 + LockID1+ LockID2+ LockID4+ LockID5+ LockID6+ Token1+ Token2+ Token3-Token4;

		// For 336 the indices are 33 and 60. floorMod keeps the second index among 0, 10, ..., 90,
		// while sumKey / 10 truncates.
		LockID7 = a[sumKey / 10];
		LockID8 = a[Math.floorMod(sumKey, 10)*10];

		cSumKey = b[LockID7]*100 + b[LockID8];

		String Token = String.format("%04d", cSumKey);

		// Encode the start and end times as six digits each.

		int t = (iDateTypeValue1-1420070400)/60/30 - 2;
		// t is the start value's offset divided by 1800, minus 2, split as two-digit groups. For
		// example, t = 123456 gives temp 12, a1 34 and a2 56, each mapped through a and then b.
		temp = t/10000;
		int a1 = t/100 - temp * 100 ;
		int a2= t - temp*10000 - a1*100;
		LockID1 = a[temp];
		LockID2 = a[a1];
		LockID3 = a[a2] ;
		int n1=b[LockID1];
		int n2=b[LockID2];
		int n3=b[LockID3];
		String DT1 = String.format("%06d", n1*10000+n2*100+n3);

		int s1 = (iDateTypeValue2-1420070400)/60/30 -2;
		temp = s1/10000;
		int s2 = s1/100 - temp * 100;
		int s3 = s1 - temp*10000 - s2*100;
		LockID1 = a[temp];
		LockID2 = a[s2] ;
		LockID3 = a[s3] ;
		n1=b[LockID1];
		n2=b[LockID2];
		n3=b[LockID3];
		String DT2 = String.format("%06d", n1*10000+n2*100+n3);


		// Interleave the time digits and the token digits into the final key.

		szKey = DT1 + DT2 + Token;

		// substring assumes szKey has at least 16 characters; a shorter string throws.
		String key1 = szKey.substring(0,4) ;
		String key2 = szKey.substring(4,8) ;
		String key3 = szKey.substring(8,12) ;
		String key4 = szKey.substring(12,16);

		CharSequence key11 = key1.subSequence(0, 3);
		CharSequence key44 = key4.subSequence(3, 4);
		// Labelling the digits A–P, the four groups become PABC, DOEF, GHNI and JKLM.
		String mixkey1 = key44.toString()+ key11.toString();
		CharSequence key111 = key1.subSequence(3, 4);
		CharSequence key222 = key2.subSequence(0, 2);
		CharSequence key4444 = key4.subSequence(2, 3);
		String mixkey2 = key111.toString()+ key4444.toString()+key222.toString();
		CharSequence key22 = key2.subSequence(2, 4);
		CharSequence key33 = key3.subSequence(0, 1);
		CharSequence key1414 = key4.subSequence(1, 2);
		String mixkey3 = key22.toString()+ key1414.toString()+key33.toString();
		CharSequence key67 = key3.subSequence(1, 4);
		CharSequence key89 = key4.subSequence(0, 1);
		String mixkey4 = key67.toString()+key89.toString();

		// The result looks like "keyPABC - DOEF - GHNI - JKLM".
		String finalmixkey = "key"+mixkey1+" - "+mixkey2+" - "+mixkey3+" - "+mixkey4;

		szKey = finalmixkey;

		return szKey;

	}

	/**
	 * Returns the same constant string on every call.
	 */
	public static String IV()
	{
		return "IV__PLACEHOLDER_";
	}

	/**
	 * Returns the same constant string on every call.
	 */
	public static String Key()
	{
		return "KEY_PLACEHOLDER_";
	}

}
