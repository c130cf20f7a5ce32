package com.xd.ctb.auser.frag;

import com.xd.ctb.base.BaseListFragment;

public class SysMessageFragment extends BaseListFragment {

}
