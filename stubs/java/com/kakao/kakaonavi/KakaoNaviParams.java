// Stand-in for Kakao Navi's KakaoNaviParams (Kakao Navi SDK): a destination and the route options.
package com.kakao.kakaonavi;

public final class KakaoNaviParams
{
    final Location m_destination;
    NaviOptions m_options = null;

    private KakaoNaviParams(Location destination)
    {
        m_destination = destination;
    }

    public static Builder newBuilder(Location destination)
    {
        return new Builder(new KakaoNaviParams(destination));
    }

    public static final class Builder
    {
        private final KakaoNaviParams m_params;

        private Builder(KakaoNaviParams params) { m_params = params; }

        public Builder setNaviOptions(NaviOptions options) { m_params.m_options = options; return this; }

        public KakaoNaviParams build() { return m_params; }
    }
}
