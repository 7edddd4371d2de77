// Stand-in for Kakao Navi's CoordType (Kakao Navi SDK): the coordinate system of the destination.
package com.kakao.kakaonavi.options;

public enum CoordType
{
    WGS84
}
