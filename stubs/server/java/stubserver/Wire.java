package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server part: one dispatch packet as the client reads it. The header is the server
 * marker and the command, both little-endian ints; strings are EUC-KR, sent with exact lengths
 * (no NUL) unless a field has a fixed size.
 */
final class Wire {
	static final int SERVER = 68724456;
	static final Charset KR = Charset.forName("EUC-KR");

	private final ByteArrayOutputStream b = new ByteArrayOutputStream();

	Wire(int cmd) {
		i(SERVER).i(cmd);
	}

	Wire i(int v) {
		b.write(v);
		b.write(v >> 8);
		b.write(v >> 16);
		b.write(v >> 24);
		return this;
	}

	Wire b(int v) {
		b.write(v);
		return this;
	}

	Wire raw(byte[] s) {
		b.write(s, 0, s.length);
		return this;
	}

	/** A fixed field of n bytes, cut or padded with NUL. */
	Wire fixed(String s, int n) {
		byte[] f = new byte[n];
		byte[] e = kr(s);
		System.arraycopy(e, 0, f, 0, Math.min(n, e.length));
		return raw(f);
	}

	/** The lengths of all strings as ints, then the strings back to back. */
	Wire strs(String... s) {
		byte[][] e = new byte[s.length][];
		for (int k = 0; k < s.length; k++)
			i((e[k] = kr(s[k])).length);
		for (byte[] x : e)
			raw(x);
		return this;
	}

	byte[] bytes() {
		return b.toByteArray();
	}

	static byte[] kr(String s) {
		return s == null ? new byte[0] : s.getBytes(KR);
	}

	static int le(byte[] a, int o) {
		return (a[o] & 0xff) | (a[o + 1] & 0xff) << 8 | (a[o + 2] & 0xff) << 16 | (a[o + 3] & 0xff) << 24;
	}

	/**
	 * Splits a client body by its layout: "i" int, "b" byte, "sN" N-byte string (up to the first
	 * NUL; a half character cut off at the end is dropped), "v" int length and that many bytes.
	 */
	static List<Object> decode(String spec, byte[] body) {
		List<Object> f = new ArrayList<>();
		int p = 0;
		for (String k : spec.trim().split(" ")) {
			if (k.isEmpty())
				continue;
			if (k.equals("i")) {
				f.add(le(body, p));
				p += 4;
			} else if (k.equals("b")) {
				f.add((int) body[p++]);
			} else {
				int n = k.equals("v") ? body.length - 4 : Integer.parseInt(k.substring(1));
				if (k.equals("v"))
					p += 4;
				int e = p;
				while (e < p + n && body[e] != 0)
					e++;
				f.add(new String(body, p, e - p, KR).replace("\r", "").replace("\uFFFD", ""));
				p += n;
			}
		}
		return f;
	}

	/** Body size of a layout; for "v" only the length int. */
	static int size(String spec) {
		int n = 0;
		for (String k : spec.trim().split(" "))
			n += k.isEmpty() ? 0 : k.equals("b") ? 1 : k.equals("i") || k.equals("v") ? 4 : Integer.parseInt(k.substring(1));
		return n;
	}
}
