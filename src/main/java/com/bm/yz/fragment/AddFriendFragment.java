/*
 * Shows the add-friend screen inside MainActivity, offering a search by name and a search by
 * school. The layout is inflated in onCreateView and kept in a field. onActivityCreated then finds
 * the header views, sets the title and background color, and hides the header's search area. It
 * wires three clicks: the back icon opens MainActivity's side menu, the school row opens
 * FirendAddActivity, and the search button passes the typed name to FriendSearchResultActivity.
 */
package com.bm.yz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.FirendAddActivity;
import com.bm.yz.activity.FriendSearchResultActivity;
import com.bm.yz.activity.MainActivity;

public class AddFriendFragment extends Fragment {
    /**
     * These public header fields are set only in initView, so they stay null until
     * onActivityCreated has run.
     */
    public TextView title;
    public TextView searchbar;
    public View background;
    public View search;
    private ImageView leftMenu;
    private View view;
    private EditText addFriend_search;
    private RelativeLayout addFriend_byschool;
    private Button addFriend_commit;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fr_add_friend, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups happen here rather than in onCreateView because initView calls getView(), which
        // returns the layout only after onCreateView has returned it.
        initView();
    }

    private void initView() {
        // getView() and view refer to the same inflated layout, so the header and body lookups
        // search one tree.
        background = getView().findViewById(R.id.commite_head);
        title = (TextView) getView().findViewById(R.id.commite_title);
        search = getView().findViewById(R.id.commit_yy);
        searchbar = (TextView) getView().findViewById(R.id.commit_select);
        leftMenu = (ImageView) getView().findViewById(R.id.commite_back);
        // The fragment must be hosted by a MainActivity, whose resideMenu this icon opens; any
        // other host makes the cast fail.
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the side menu from the left
                ((MainActivity) getActivity()).resideMenu.openMenu(0);
            }
        });
        background.setBackgroundColor(getResources().getColor(R.color.addbg));
        title.setText(getResources().getString(R.string.jiahaoy));
        title.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        addFriend_search = (EditText) view.findViewById(R.id.edit_note);
        addFriend_byschool = (RelativeLayout) view.findViewById(R.id.school);
        addFriend_byschool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FirendAddActivity.class);
                getActivity().startActivity(intent);
            }
        });
        addFriend_commit = (Button) view.findViewById(R.id.search);
        addFriend_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared, so the search gets what was typed.
                // An empty field still starts the search, with an empty "searchName".
                String name = addFriend_search.getText().toString();
                addFriend_search.setText("");
                startActivity(new Intent(getActivity(), FriendSearchResultActivity.class).putExtra("searchName", name));
            }
        });
    }
}
