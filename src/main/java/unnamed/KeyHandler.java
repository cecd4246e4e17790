package unnamed;

/**
 * Dialog result callbacks: the left soft key (OK), the right soft key (Cancel), FIRE, and a
 * number key.
 */
public abstract interface KeyHandler
{
    public abstract void onResume();

    public abstract void onPause();

    public abstract void onCreate();

    public abstract void onKeyPressed(int event);
}
