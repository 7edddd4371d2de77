// Stand-in for Kakao Navi's RpOption (Kakao Navi SDK): the route preference.
package com.kakao.kakaonavi.options;

public enum RpOption
{
    SHORTEST
}
