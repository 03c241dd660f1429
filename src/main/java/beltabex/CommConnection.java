package beltabex;

public class CommConnection {
    private static CommConnection instance;

    public static synchronized CommConnection getInstance() {
        if (instance == null) {
            instance = new CommConnection();
        }
        return instance;
    }
}
