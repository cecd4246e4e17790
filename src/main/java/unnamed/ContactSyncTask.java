package unnamed;

/**
 * Sends the invite SMS to each phone number in ContactCache.pendingNumbers, then ends the recommend
 * screen's loading state.
 */
final class ContactSyncTask implements Runnable {
    private ContactCache owner;

    ContactSyncTask(ContactCache owner) {
        this.owner = owner;
    }

    public final void run() {
        String[] numbers = owner.pendingNumbers;
        // A null list sends nothing but still ends the loading state.
        for (int i = 0; numbers != null && i < numbers.length; i++) {
            if (SmsSenderTask.sendText(numbers[i], SessionState.INVITE_TEXT)) {
                // Only sends that sendText reports as done are counted.
                RmsStore.addCount("invite_friend", 1, System.currentTimeMillis());
            }
        }
        RecommendScreen.getInstance().stopLoading();
    }
}
