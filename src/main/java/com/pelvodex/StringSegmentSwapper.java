/*
 * Reorders a string by swapping two inner pieces, while its first 10 and last 15 characters stay
 * in place.
 */
package com.pelvodex;

public class StringSegmentSwapper
{
    // 段落调序
    public static String reorderSegments(String text)
    {
        int offset1 = 10;
        int offset2 = 15;
        int offset3 = 25;
        int len = text.length();

        String seg1 = text.substring(0, offset1);
        String seg2 = text.substring(offset1, offset3);
        // The text must be at least 50 characters long, or substring throws. For 60 characters,
        // seg2 is 10..24, seg3 is 25..34 and seg4 is 35..44, and the output keeps the same length.
        String seg3 = text.substring(offset3, len - offset3);
        String seg4 = text.substring(len - offset3, len - offset2);
        String seg5 = text.substring(len - offset2, len);

        StringBuffer sb = new StringBuffer();
        sb.append(seg1).append(seg4).append(seg3).append(seg2).append(seg5);

        return sb.toString();
    }

}
