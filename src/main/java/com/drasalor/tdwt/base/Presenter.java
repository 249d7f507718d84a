/*
 * Holds one attached view of type V; callers check isViewAttached before starting work that will
 * use getView.
 */
package com.drasalor.tdwt.base;

public class Presenter<V extends PresenterView> {

    private V view;

    public void setView(V view){
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
