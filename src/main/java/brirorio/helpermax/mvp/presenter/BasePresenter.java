package brirorio.helpermax.mvp.presenter;

/**
 * Base of the presenters: holds the view a presenter reports to while it is attached.
 *
 * @param <V> the view contract
 */
public abstract class BasePresenter<V> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
