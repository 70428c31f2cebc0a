package app.bridge;

public final class TilePlugin implements k2.b_2, o2.m_2 {
 public A1.k_2 channel; @Override
    public final void onAttachedToEngine(k2.a_2 binding) { L2.i_2.e(binding, "flutterPluginBinding"); A1.k_2 ch = new A1.k_2(binding.c, "de.vpjs.xxyun/tile"); this.channel = ch; ch.C(this); }
    @Override
    public final void onDetachedFromEngine(k2.a_2 binding) { L2.i_2.e(binding, "binding"); A1.k_2 ch = this.channel; if (ch == null) { L2.i_2.g("channel"); throw null; } ch.C(null); }
    @Override public final void f(n2.k_2 call, n2.l result) { L2.i_2.e(call, "call"); }
}
