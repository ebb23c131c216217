/*
 * Data binding mapper for a module that declares no layouts of its own. collectDependencies
 * delegates to the androidx base adapters mapper, and the lookups here return null or 0.
 * tagRequirements is empty, so get returns 0 for any layout id and neither tag check can throw.
 */
package com.galsabex.root.platts.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final android.util.SparseIntArray tagRequirements = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Listing this one dependency makes the data binding runtime consult the base adapters
        // mapper as well.
        ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int tag = tagRequirements.get(layoutId);
        if (tag > 0) {
            // check if view has tag
            if (view.getTag() == null)
                throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }


    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty input returns null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        int tagId = tagRequirements.get(layoutId);
        if (tagId > 0) {
            if (views[0].getTag() == null)
                throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
