/*
 * Shows the fragment_blank layout and adds nothing else to BaseFragment.
 */
package calnelia.com.yidian.ui.fragment;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;

    }
}
