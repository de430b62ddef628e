/*
 * Fetches the contacts for the logged-in user type through XNXGetMembersNetManager, keeps them in
 * memberModels and shows them as name-and-avatar rows; tapping a row opens XNXChatActivity for
 * that contact. Page 1 is loaded in onCreate, then again on pull-down or on the keyboard's Done
 * action, and schools load further pages on pull-up. School results are also saved through
 * XNXUserProfileEntity as they arrive.
 */
package com.zenronor.qyjp.AfterLoginPublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronor.qyjp.Model.Mine.Public.XNXChatMemberModel;
import com.zenronor.qyjp.NetManager.XNXGetMembersNetManager;
import com.zenronor.qyjp.R;
import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.Utils.XNXUserProfileEntity;
import com.zenronor.qyjp.main.BaseViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.x;

/**
 * Chat contact list. Schools get search and paged results. Students and coaches get the
 * customer-service entries followed by their friends, loaded in one pass with no paging.
 */
public class XNXMyChatMembersActivity extends Activity {
    private Context mContext;
    private PullToRefreshListView listView;
    /**
     * Shared by both load paths, the adapter and the item click. A first load replaces the
     * reference, and a school next-page load appends to it.
     */
    private ArrayList<XNXChatMemberModel> memberModels = new ArrayList<>();
    private MemberAdapter  adapter;
    private RelativeLayout searchBar;
    private EditText queryEdiText;
    /**
     * Page number for the school search only. It is reset to 1 by a first load and raised by one
     * per pull-up.
     */
    private int refreshCount = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_my_chat_members);
        bindLayouts();
        setDatas();
        // Runs once per creation; there is no reload in onResume, so the list changes only on
        // pull-down (schools) or Done.
        getFriendsDatas_first();
    }
    private void setDatas()
    {
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The pull-to-refresh list puts a header row before the first member.
                XNXChatMemberModel model = memberModels.get(position - listView.getRefreshableView().getHeaderViewsCount());

                // A non-empty IdCardNo is used as the chat userId; otherwise UserID is used, e.g.
                // a member with an empty IdCardNo chats under its UserID. IdCardNo must be
                // non-null.
                String idcardNo = model.IdCardNo;
                Intent intent = new Intent(mContext,XNXChatActivity.class);
                if (!idcardNo.equals(""))
                {
                    intent.putExtra("userId", idcardNo);
                }else {
                    intent.putExtra("userId", model.UserID);
                    System.out.println("驾校用户"+model.UserID);
                }
                // XNXChatActivity hands its whole extras bundle to XNXChatFragment as arguments,
                // so userId and chatType reach the fragment.
                intent.putExtra("chatType", 1);
                startActivity(intent);
            }
        });

        //判断用户是否为驾校   是驾校展示搜索框  否   不展示
        if (XNXUserInfo.getInstance().mUserType == LoginResult.COACH || XNXUserInfo.getInstance().mUserType == LoginResult.STUDENT)
        {
            // Only coaches and students hide the search bar; every other user type keeps it.
            searchBar.setVisibility(View.GONE);
        }
        // Pull-to-refresh is wired for schools only. Other types have no refresh listener.
        if (XNXUserInfo.getInstance().mUserType == LoginResult.SCHOOL)
        {
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getFriendsDatas_first();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getFriendsData_more_forSchool();
                }
            });
        }

        queryEdiText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Pressing Done reloads from page 1 using the current query text. Students and coaches
                // ignore the text.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    getFriendsDatas_first();
                    handled = true;
                }
                return handled;
            }
        });
    }
    private void bindLayouts()
    {
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        searchBar = (RelativeLayout) findViewById(R.id.search_bar_layout);
        queryEdiText = (EditText) findViewById(R.id.query);
    }
    private void getFriendsDatas_first()
    {
        //学员教练
        if (XNXUserInfo.getInstance().mUserType == LoginResult.STUDENT || XNXUserInfo.getInstance().mUserType == LoginResult.COACH) {
            // The friends request is started only inside the customer-service success callback.
            // Friends are therefore fetched after customer service has arrived, and they are
            // appended after those entries.
            XNXGetMembersNetManager.getCustomerService(getApplicationContext(), new XNXGetMembersNetManager.OnGetMembersListener() {
                @Override
                public void onSuccess(ArrayList<XNXChatMemberModel> arrayList) {
                    memberModels = arrayList;
                    XNXGetMembersNetManager.getFriendsData(getApplicationContext(), new XNXGetMembersNetManager.OnGetMembersListener() {
                        @Override
                        public void onSuccess(ArrayList<XNXChatMemberModel> arrayList) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                XNXChatMemberModel model = arrayList.get(i);

                                memberModels.add(model);
                            }
                            // Notified once, after both lists are in. onRefreshComplete is not
                            // needed here because these user types have no refresh listener.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }//驾校
        else if (XNXUserInfo.getInstance().mUserType == LoginResult.SCHOOL)
        {
            refreshCount = 1;
            // A blank search box is sent as null, and any other text is sent as typed.
            String seacrchName = null;
            if (!queryEdiText.getText().toString().equals(""))
            {
                seacrchName = queryEdiText.getText().toString();
            }
            XNXGetMembersNetManager.getSearchSchoolMember(getApplicationContext(), seacrchName, null,refreshCount, new XNXGetMembersNetManager.OnGetSchoolMembersListListener() {
                @Override
                public void onGetSchoolMembersSuccess(ArrayList<XNXChatMemberModel> chatMemberModels) {
                    for (int i=0;i<chatMemberModels.size();i++)
                    {
                        XNXChatMemberModel chatMemberModel = chatMemberModels.get(i);
                        // Each returned member's UserID, Name and Image are saved through
                        // XNXUserProfileEntity before the list is shown.
                        XNXUserProfileEntity.saveUserProfile(getApplicationContext(), chatMemberModel.UserID, chatMemberModel.Name, chatMemberModel.Image);
                    }
                    // Replaces the list, dropping any pages loaded earlier.
                    memberModels = chatMemberModels;
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            });
        }

    }
    private void getFriendsData_more_forSchool()
    {
        if (XNXUserInfo.getInstance().mUserType == LoginResult.SCHOOL)
        {
            // Advances the page before the request, so after one load this asks for page 2. The
            // query text is read again here rather than reused from the first load.
            refreshCount = refreshCount+1;
            String seacrchName = null;
            if (!queryEdiText.getText().toString().equals(""))
            {
                seacrchName = queryEdiText.getText().toString();
            }
            XNXGetMembersNetManager.getSearchSchoolMember(getApplicationContext(), seacrchName,null, refreshCount, new XNXGetMembersNetManager.OnGetSchoolMembersListListener() {
                @Override
                public void onGetSchoolMembersSuccess(ArrayList<XNXChatMemberModel> chatMemberModels) {
                    for (int i =0;i<chatMemberModels.size();i++)
                    {
                        XNXChatMemberModel chatMemberModel = chatMemberModels.get(i);
                        // Appends to the current list, so pages build up in the order they were
                        // requested.
                        memberModels.add(chatMemberModel);
                        XNXUserProfileEntity.saveUserProfile(getApplicationContext(), chatMemberModel.UserID, chatMemberModel.Name, chatMemberModel.Image);
                    }

                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            });
        }

    }
    /**
     * Rows are built straight from memberModels by position; the item click also reads
     * memberModels directly, allowing for the header offset.
     */
    class MemberAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return memberModels.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View containView, ViewGroup viewGroup) {
            // Recycled rows are reused, so the name and image are set again for each position.
            if (containView == null)
            {
                containView = View.inflate(mContext,R.layout.my_member_list_layout,null);
            }
            ImageView imageView = BaseViewHolder.get(containView,R.id.left_image);
            TextView textView = BaseViewHolder.get(containView,R.id.name_Tv);

            XNXChatMemberModel model = memberModels.get(i);
            textView.setText(model.Name);

            // xUtils loads the image at model.Image into the row's ImageView.
            x.image().bind(imageView,model.Image);
            return containView;
        }
    }
}
