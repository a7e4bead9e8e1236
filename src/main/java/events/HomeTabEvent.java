package events;

/** EventBus event telling the tab pages to go back to their home tab. */
public class HomeTabEvent {
    private boolean goHome;

    public void setGoHome(boolean goHome) {
        this.goHome = goHome;
    }

    public boolean isGoHome() {
        return goHome;
    }
}
