// Stand-in for the support library's Fragment: the framework's android.app.Fragment under the
// support name. The callbacks the app overrides (onAttach, onCreate, onCreateView,
// onActivityCreated, onCreateOptionsMenu, onOptionsItemSelected, onSaveInstanceState, onDetach)
// are the framework's own.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
