package belvaNia.util;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Calendar;

public class Util {
    public static final double PI = 3.1415926538979;

    // 위도 1도당 거리(m)
    public static final double EQUATOR = 111317.0997;

    public static double getLatitude(int dat) {
        return Double.parseDouble(String.valueOf((double) dat / 1000000 + 33));
    }

    public static double getLongitude(int dat) {
        return Double.parseDouble(String.valueOf((double) dat / 1000000 + 125));
    }

    // int 연산이므로 32비트 이상 시프트는 하위 비트와 겹쳐짐 (setByteWithDouble 과 짝을 이룸)
    public static double doubleFromByte(byte[] nBuf, int nArrayStart) {
        int nIndex = nArrayStart;

        int nVal = (nBuf[nIndex++] & 0xff) |
                ((nBuf[nIndex++] & 0xff) << 8) |
                ((nBuf[nIndex++] & 0xff) << 16) |
                ((nBuf[nIndex++] & 0xff) << 24) |
                ((nBuf[nIndex++] & 0xff) << 32) |
                ((nBuf[nIndex++] & 0xff) << 40) |
                ((nBuf[nIndex++] & 0xff) << 48) |
                ((nBuf[nIndex++] & 0xff) << 56);
        return nVal;
    }
    public static double doubleFromByte(byte[] nBuf, int[] nArrayStart) {
        int nVal = (nBuf[nArrayStart[0]++] & 0xff) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 8) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 16) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 24) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 32) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 40) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 48) |
                ((nBuf[nArrayStart[0]++] & 0xff) << 56);
        return nVal;
    }

    public static int intFromByte(byte[] nBuf, int nArrayStart) {
        int nIndex = nArrayStart;

        int nVal = (int) nBuf[nIndex++] & 0xff;
        nVal |= nBuf[nIndex++] << 8 & 0xff00;
        nVal |= nBuf[nIndex++] << 16 & 0xff0000;
        nVal |= nBuf[nIndex++] << 24 & 0xff000000;
        return nVal;
    }

    public static int intFromByte(byte[] nBuf, int[] nArrayStart) {
        int nVal = (int) nBuf[nArrayStart[0]++] & 0xff;
        nVal |= nBuf[nArrayStart[0]++] << 8 & 0xff00;
        nVal |= nBuf[nArrayStart[0]++] << 16 & 0xff0000;
        nVal |= nBuf[nArrayStart[0]++] << 24 & 0xff000000;
        return nVal;
    }

    public static short shortFromByte(byte[] nBuf, int nArrayStart) {
        int nIndex = nArrayStart;

        int nVal = (int) nBuf[nIndex++] & 0xff;
        nVal |= nBuf[nIndex++] << 8 & 0xff00;
        return (short) nVal;
    }

    public static short shortFromByte(byte[] nBuf, int[] nArrayStart) {
        int nVal = (int) nBuf[nArrayStart[0]++] & 0xff;
        nVal |= nBuf[nArrayStart[0]++] << 8 & 0xff00;
        return (short) nVal;
    }


    public static String stringFromByte(byte[] nBuf) {
        String strValue = "";

        try {
            strValue = new String(nBuf, "euc-kr");
            strValue = strValue.replace("\r", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int nIndex = strValue.indexOf("\u0000");
        if (nIndex >= 0) strValue = strValue.substring(0, nIndex);
        return strValue;
    }

    public static String stringFromByte(byte[] nBuf, int nArrayStart, int nAccessCnt) {
        String strValue = "";

        try {
            strValue = new String(nBuf, nArrayStart, nAccessCnt, "euc-kr");
            strValue = strValue.replace("\r", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strValue;
    }

    public static String stringFromByte(byte[] nBuf, int nArrayStart, int nAccessCnt, int[] nIndexofBuffer) {
        String strValue = "";

        try {
            strValue = new String(nBuf, nArrayStart, nAccessCnt, "euc-kr");
            strValue = strValue.replace("\r", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int nIndex = strValue.indexOf("\u0000");
        nIndexofBuffer[0] = nArrayStart + nAccessCnt;
        if (nIndex >= 0) strValue = strValue.substring(0, nIndex);
        return strValue;
    }

    public static void setByteWithDouble(byte[] nBuf, int[] nArrayOffset, int nValues) {
        nBuf[nArrayOffset[0]++] = (byte) (nValues & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 8 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 16 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 24 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 32 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 40 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 48 & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) (nValues >> 56 & 0xff);
    }

    public static void setByteWithInt(byte[] nBuf, int[] nArrayOffset, int nValues) {
        nBuf[nArrayOffset[0]++] = (byte) (nValues & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) ((nValues & 0xff00) >> 8);
        nBuf[nArrayOffset[0]++] = (byte) ((nValues & 0xff0000) >> 16);
        nBuf[nArrayOffset[0]++] = (byte) ((nValues & 0xff000000) >> 24);
    }

    public static void setByteWithShort(byte[] nBuf, int[] nArrayOffset, short nValues) {
        nBuf[nArrayOffset[0]++] = (byte) (nValues & 0xff);
        nBuf[nArrayOffset[0]++] = (byte) ((nValues & 0xff00) >> 8);
    }

    public static String formatTelNumber(String strTelNumber) {
        String formatTel = strTelNumber;
        int nLength = strTelNumber.length();
        if (nLength == 10) {
            formatTel = String.format("%s-%s-%s", strTelNumber.substring(0, 3), strTelNumber.substring(3, 6), strTelNumber.substring(6, 10));
        } else if (nLength == 11) {
            String strTeleFront1 = strTelNumber.substring(0, 3);

            boolean isMobileApt = strTeleFront1.equals("050");

            formatTel = String.format("%s-%s-%s",
                    isMobileApt ? strTelNumber.substring(0, 4) : strTelNumber.substring(0, 3),
                    isMobileApt ? strTelNumber.substring(4, 7) : strTelNumber.substring(3, 7),
                    strTelNumber.substring(7, 11)
            );
        }
        return formatTel;
    }

    public static String formatMoney(int nPrice){
        NumberFormat moneyFormat =NumberFormat.getNumberInstance();
        moneyFormat.setMaximumFractionDigits(3);
        return moneyFormat.format(nPrice);

    }

    public static int ComparePositionRange(double lngFrom, double latFrom, double lngTo, double latTo) {
        double Distance_N = EQUATOR * Math.cos(PI * latFrom / 180) * (lngTo - lngFrom);
        double Distance_M = EQUATOR * (latTo - latFrom);
        float fDistance = (float) Math.sqrt((Distance_N * Distance_N) + (Distance_M * Distance_M));

        return (int) fDistance;
    }

    public static int ComparePositionRange(long lX1, long lY1, long lX2, long lY2) {
        return ComparePositionRange(lX1 / 1000000.0 + 125, lY1 / 1000000.0 + 33, lX2 / 1000000.0 + 125, lY2 / 1000000.0 + 33);
    }

    public static int GetTimeSecond() {
        Calendar stdCal = Calendar.getInstance();
        stdCal.set(Calendar.MONTH, stdCal.get(Calendar.MONTH) + 1);
        stdCal.set(Calendar.HOUR_OF_DAY, stdCal.get(Calendar.HOUR_OF_DAY) - 8);
        return stdCal.get(Calendar.HOUR_OF_DAY) * 3600 + stdCal.get(Calendar.MINUTE) * 60 + stdCal.get(Calendar.SECOND);
    }

    public static double getDistance(int startX, int startY, int endX, int endY) {

        double RouteStartLAT = getLatitude(startY);// Y좌표 WGS84
        double RouteStartLON = getLongitude(startX);// X좌표 WGS84
        Location startLocation = new Location("start");
        startLocation.setLatitude(RouteStartLAT);
        startLocation.setLongitude(RouteStartLON);

        double RouteEndLAT = getLatitude(endY);// Y좌표 WGS84
        double RouteEndLON = getLongitude(endX);// X좌표 WGS84
        Location endLocation = new Location("end");
        endLocation.setLatitude(RouteEndLAT);
        endLocation.setLongitude(RouteEndLON);

        return startLocation.distanceTo(endLocation);


    }
    public static double getDistance(double RouteStartLON,double RouteStartLAT,double RouteEndLON,double RouteEndLAT) {


        Location startLocation = new Location("start");
        startLocation.setLatitude(RouteStartLAT);
        startLocation.setLongitude(RouteStartLON);

        Location endLocation = new Location("end");
        endLocation.setLatitude(RouteEndLAT);
        endLocation.setLongitude(RouteEndLON);

        return startLocation.distanceTo(endLocation);


    }
    public static int getLatitude(double dat) {
        double data=(dat-33)*1000000;
        return (int)data;
    }

    public static int getLongitude(double dat) {
        double data = (dat-125) * 1000000;
        return (int) data;
    }


}
