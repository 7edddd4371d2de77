// Stand-in for Kakao Navi's Location (Kakao Navi SDK): a destination by name, x (longitude) and y (latitude).
package com.kakao.kakaonavi;

public final class Location
{
    final String m_name;
    final double m_x;
    final double m_y;

    private Location(String name, double x, double y)
    {
        m_name  = name;
        m_x     = x;
        m_y     = y;
    }

    public static Builder newBuilder(String name, double x, double y)
    {
        return new Builder(new Location(name, x, y));
    }

    public static final class Builder
    {
        private final Location m_location;

        private Builder(Location location) { m_location = location; }

        public Location build() { return m_location; }
    }
}
