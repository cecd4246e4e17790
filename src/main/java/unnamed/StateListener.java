package unnamed;

public interface StateListener {
    void onStateChanged(int stateCode);
}
