// Stand-in for the support library's Fragment (obfuscated name l): hands on to android.app.Fragment.
// Each framework callback forwards to the obfuscated hook the app overrides; each hook's default
// body runs the framework's own implementation.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class l extends android.app.Fragment {

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    /** onAttach(Activity). */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onCreate(Bundle). */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView(LayoutInflater, ViewGroup, Bundle). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    /** onActivityCreated(Bundle). */
    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    /** onSaveInstanceState(Bundle). */
    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        c();
    }

    /** onDetach(). */
    public void c() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    /** onCreateOptionsMenu(Menu, MenuInflater). */
    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onOptionsItemSelected(MenuItem). */
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** setHasOptionsMenu(boolean). */
    public final void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getActivity(), typed as the support activity. */
    public final m i() {
        return (m) getActivity();
    }

    /** isAdded(). */
    public final boolean m() {
        return isAdded();
    }
}
