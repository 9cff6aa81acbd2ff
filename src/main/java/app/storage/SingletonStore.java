/*
 * Holds a lazily created single instance and offers nothing beyond getInstance.
 */
package app.storage;

public class SingletonStore {

	private static SingletonStore instance;

    private SingletonStore() {}

    public static SingletonStore getInstance(){
        if (instance == null){
            instance = new SingletonStore();
        }
        return instance;
    }
    
}
