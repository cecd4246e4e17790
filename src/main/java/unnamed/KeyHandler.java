package unnamed;

/**
 * Dialog result callbacks: the left soft key (OK), the right soft key (Cancel), FIRE, and a
 * number key.
 */
public abstract interface KeyHandler
{
    public abstract void onLeftSoftKey();

    public abstract void onRightSoftKey();

    public abstract void onFireKey();

    public abstract void onNumberKey(int keyCode);
}
