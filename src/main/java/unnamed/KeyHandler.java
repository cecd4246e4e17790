package unnamed;

/**
 * Callbacks for start, stop, refresh and a numeric event.
 */
public abstract interface KeyHandler
{
    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRefresh();

    public abstract void onEvent(int event);
}
