package unnamed;

/**
 * Holds a Graphics clip so a painter can put it back after narrowing it.
 */
public final class HitRect {
	public int x, y, width, height;

	public HitRect() {
	}

	public HitRect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
