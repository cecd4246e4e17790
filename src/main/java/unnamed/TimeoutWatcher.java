package unnamed;

final class TimeoutWatcher extends Thread {

    private ConnectionMonitor owner;

    
    TimeoutWatcher(ConnectionMonitor owner, String name) {
        super(name);
        this.owner = owner;
    }

    
    /**
     * Counts 100 ms ticks from zero, so 200 ticks is about 20 seconds. onTimeout fires only if the
     * count reached TIMEOUT; stopping or an interrupt before then skips it.
     */
    public final void run() {
        ConnectionMonitor.setCounter(this.owner, 0);
        while (ConnectionMonitor.isRunning(this.owner) && ConnectionMonitor.getCounter(this.owner) < TIMEOUT) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                break;
            }
            ConnectionMonitor.setCounter(this.owner, ConnectionMonitor.getCounter(this.owner) + 1);
        }
        if (TIMEOUT == ConnectionMonitor.getCounter(this.owner)) {
            this.owner.onTimeout();
        }
    }

    private static final int TIMEOUT = 200;
}
