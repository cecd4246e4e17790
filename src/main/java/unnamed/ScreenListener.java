package unnamed;

public interface ScreenListener {
	void showNewFriendsAlert();
}
