// Stand-in for Kakao Navi's VehicleType (Kakao Navi SDK): the vehicle class the route is for.
package com.kakao.kakaonavi.options;

public enum VehicleType
{
    FIRST
}
