/*
 * Shows the signed-in user's blocked list in a single-column RecyclerView. The list comes from a
 * listener attached to users/<userid>, with the id read from ChatPreferences. Each callback
 * rebuilds blockedUsers from the children of that node's "blocked" entry and hands the list to a
 * new BlockedAdapter. The registration object is kept in a field so onDestroyView can detach the
 * same listener that onCreateView attached.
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

import app.secret.chat.adapter.BlockedAdapter;
import app.secret.chat.util.ChatPreferences;

import com.google.android.gms.ads.AdView;

import d.b.d.n.b_2;
import d.b.d.n.b_2$a;
import d.b.d.n.b_2$a$a;
import d.b.d.n.c_2;
import d.b.d.n.f_2;
import d.b.d.n.i_2;
import d.b.d.n.n;
import d.b.d.n.t;
import d.b.d.n.x.s0;

import java.util.ArrayList;
import java.util.List;

public class BlockedFragment extends Fragment {
  /**
   * Raw list, rebuilt on every callback from the d() value of each "blocked" child; it becomes the
   * adapter's userIds only when the sizes differ.
   */
  public List blockedUsers;
  public BlockedAdapter adapter;
  public RecyclerView recyclerView;
  public n userRef;
  public s0 registration;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView;
    rootView = inflater.inflate(R.layout.fragment_friends, container, false);
    recyclerView = rootView.findViewById(R.id.recycleuserList);
    f_2 db = i_2.b().c();
    // A GridLayoutManager with a span count of 1 lays items out as a plain vertical list.
    GridLayoutManager recyclerLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(recyclerLayoutManager);
    userRef = db
      .q("users")
      .q(ChatPreferences.getString(getActivity(), "userid"));
    t listener = new t() {
        @Override
        public void b(b_2 snapshot) {
          // Starting from an empty list means a node with no "blocked" entry yields zero items
          // rather than keeping the previous result.
          blockedUsers = new ArrayList<>();
          if (snapshot.a("blocked").b()) {
            b_2$a$a children = new b_2$a$a((b_2$a) snapshot.a("blocked").c());
            while (children.hasNext()) {
              b_2 blockedUser = (b_2) children.next();
              blockedUsers.add(blockedUser.d());
            }
          }
          adapter = new BlockedAdapter(getActivity());
          recyclerView.setAdapter(adapter);
          // The rebuilt list is compared with what the freshly created adapter reports. When both
          // sizes match the list is not handed over; for example, zero blocked users and an
          // adapter reporting 0 items skip the swap.
          if (blockedUsers.size() != adapter.getItemCount()) {
            // swap in the new list and notify the adapter's observers
            adapter.userIds.clear();
            adapter.userIds = blockedUsers;
            adapter.notifyDataSetChanged();
          }
        }

        @Override
        public void a(c_2 error) {
        }
      };
    // listen for value changes on the current user's node
    userRef.a(registration = new s0(userRef.a, listener, userRef.g()));
    AdView adViewTop = rootView.findViewById(R.id.adViewTop);
    AdView adViewBottom = rootView.findViewById(R.id.adViewBottom);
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
