/*
 * Serializable holder of letter-named fields with plain getters and setters. Pages in this package
 * fill only the fields they need and wrap the holder with res(): UseCoupon sets T, F and L, while
 * UserBalanceDetailPage sets only T and L.
 */
package com.jallero.pages;

import java.io.Serializable;
import java.util.Map;

/**
 * Plain value holder wrapped by Resource: T text, L link, P, URL image, H tag, Q colour, F/K prices,
 * O int, BL flag, M map.
 */
public class T implements Serializable {
	private static final long serialVersionUID = 1L;
	private String T, L, P, URL, H, Q;
	/**
	 * Primitive fields start at 0 or false when a page never sets them, so a reader cannot tell an
	 * unset value from a real zero.
	 */
	private float F, K;
	private int O;
	private boolean BL;
	private Map<String, Object> M;

	public String getT() { return T; }
	public void setT(String t) { T = t; }
	public String getL() { return L; }
	public void setL(String l) { L = l; }
	public String getP() { return P; }
	public void setP(String p) { P = p; }
	public String getURL() { return URL; }
	public void setURL(String url) { URL = url; }
	public String getH() { return H; }
	public void setH(String h) { H = h; }
	public String getQ() { return Q; }
	public void setQ(String q) { Q = q; }
	public float getF() { return F; }
	public void setF(float f) { F = f; }
	public float getK() { return K; }
	public void setK(float k) { K = k; }
	public int getO() { return O; }
	public void setO(int o) { O = o; }
	public boolean getBL() { return BL; }
	public void setBL(boolean bl) { BL = bl; }
	public Map<String, Object> getM() { return M; }
	public void setM(Map<String, Object> m) { M = m; }
}
