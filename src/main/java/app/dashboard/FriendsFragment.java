/*
 * Shows the signed-in user's friends in a single-column RecyclerView, reusing the fragment_friends
 * layout of the blocked tab. A FriendsListener built with this fragment is registered on
 * users/<userid>. The registration is held in a field so onDestroyView can detach it.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.secret.talk.R;

import b.w.u;

import app.secret.chat.adapter.FriendsAdapter;
import app.secret.chat.model.User;
import app.secret.chat.util.ChatPreferences;

import com.google.android.gms.ads.AdView;

import d.b.d.n.i_2;
import d.b.d.n.n;
import d.b.d.n.x.s0;

import java.util.List;

public class FriendsFragment extends Fragment {
  public List<User> friends;
  public FriendsAdapter adapter;
  public RecyclerView recyclerView;
  public n userRef;
  public s0 registration;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView;
    rootView = inflater.inflate(R.layout.fragment_friends, container, false);
    recyclerView = rootView.findViewById(R.id.recycleuserList);
    // A span count of 1 makes the grid a single vertical column.
    GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(recyclerLayoutManager);
    userRef = i_2.b()
      .c()
      .q("users")
      .q(ChatPreferences.getString(getActivity(), "userid"));
    // The listener is registered only after recyclerView and its layout manager are set, so the
    // view is in place before any callback can run.
    FriendsListener listener = new FriendsListener(this);
    // listen for value changes on the current user's node
    userRef.a(registration = new s0(userRef.a, listener, userRef.g()));
    AdView adViewTop = rootView.findViewById(R.id.adViewTop);
    AdView adViewBottom = rootView.findViewById(R.id.adViewBottom);

    // u.F is given an empty callback, so whatever status it passes back is ignored here.
    u.F(getActivity(), initializationStatus -> {
        });
    u.Q(getActivity(), adViewTop);
    u.Q(getActivity(), adViewBottom);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // The listener goes with the view it fills; onCreateView attaches a new one.
    userRef.l(registration);
    super.onDestroyView();
  }
}
