/*
 * Fragment for the combined features screen, which shows a grid of shortcut tiles backed by
 * ColligateGridAdapter. The inflated view is cached in mView, so later onCreateView calls return
 * the same view and grid without inflating again. findViewById here searches that cached view and
 * works only after the first onCreateView.
 */
package com.zenronor.qyjp.colligate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.home.GridViewEx;
import com.zenronor.qyjp.main.MainActivity;
import com.zenronor.qyjp.main.MyToast;

//
// 综合界面
//
public class ColligateFragment extends Fragment {
    private View mView;
    private MainActivity mActivity;
    
    private GridViewEx mGridView;

    public ColligateFragment() {
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    	// Returns the cached view so the grid and its adapter are built once per fragment
    	// instance.
    	if (mView != null){
    		
    		return mView;
    	}
    	
        // Inflate the layout for this fragment
    	mActivity = (MainActivity)getActivity();
        mView = inflater.inflate(R.layout.colligate_fragment, container, false);
        
        mGridView = (GridViewEx)findViewById(R.id.gridview);
        mGridView.setAdapter(new ColligateGridAdapter(mActivity));

        return mView;
    }

	/**
	 * Consumes every event, returning true for any action; the ACTION_DOWN case does nothing.
	 */
	public boolean onTouch(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return true;
	}

	public final View findViewById(int id) {
		
		return mView.findViewById(id);
	}
    
	public void showToast(String value){
		MyToast.showCenterToast(getContext(), value, Toast.LENGTH_SHORT);
	}
    
}
