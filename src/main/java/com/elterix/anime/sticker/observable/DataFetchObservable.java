/*
 * One shared Observable, created on first getInstance call, that tells every registered observer
 * that data changed.
 */
package com.elterix.anime.sticker.observable;

import java.util.Observable;

public class DataFetchObservable extends Observable {
    private static DataFetchObservable instance = null;
    private DataFetchObservable(){}
    public static DataFetchObservable getInstance() {
        if (instance == null) {
            instance = new DataFetchObservable();
        }
        return instance;
    }
    public void notifyChanged(){
        // notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers();
    }
}
