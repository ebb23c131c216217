/*
 * Connects layout resources to their generated binding classes for the data binding library. A
 * static table maps six layout resource ids to small internal codes; getDataBinder looks up the
 * code, checks that the root view's tag is that layout's "_0" tag, and builds the matching
 * binding. getLayoutId does the reverse, from tag to resource id. Layouts not in the table give
 * null or 0, which leaves them to the mappers returned by collectDependencies. convertBrIdToString
 * names the two binding variables known here.
 */
package com.galsabex.root.platts;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ConstraintFrameBinding;
import app.ui.binding.InitialGroupRowBindingImpl;
import app.ui.binding.ItemPickableRowBinding;
import app.ui.binding.PickableMultiplieRowBindingImpl;
import app.ui.binding.SearchScreenBinding;
import app.ui.binding.SelectWatchlistBinding;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here. The values only need to be distinct and to match the switch
   * cases below.
   */
  private static final int LAYOUT_ACTIVITYCONFIGURATION = 1;

  private static final int LAYOUT_FRAGMENTFACETSPICKING = 2;

  private static final int LAYOUT_FRAGMENTSELECTWATCHLIST = 3;

  private static final int LAYOUT_ITEMINITIALGROUPROW = 4;

  private static final int LAYOUT_ITEMPICKABLEMULTIPLIEROW = 5;

  private static final int LAYOUT_ITEMPICKABLEROW = 6;

  /**
   * Keyed by R.layout id and sized for the six entries added in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_configuration, LAYOUT_ACTIVITYCONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_facets_picking, LAYOUT_FRAGMENTFACETSPICKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_watchlist, LAYOUT_FRAGMENTSELECTWATCHLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_initial_group_row, LAYOUT_ITEMINITIALGROUPROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pickable_multiplie_row, LAYOUT_ITEMPICKABLEMULTIPLIEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pickable_row, LAYOUT_ITEMPICKABLEROW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Two mappers from other modules, the library's base adapters and the core package, are
    // offered for layouts and variables this class does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.galsabex.root.platts.core.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout id that is not in the table gives 0, so the check fails and the method falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked only for a known layout. A null tag throws RuntimeException, and any
      // other mismatch, such as "layout/item_pickable_row_1" for item_pickable_row, throws
      // IllegalArgumentException naming the tag it received.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONFIGURATION: {
          if("layout/activity_configuration_0".equals(tag)) {
            return new ConstraintFrameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFACETSPICKING: {
          if("layout/fragment_facets_picking_0".equals(tag)) {
            return new SearchScreenBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_facets_picking is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTWATCHLIST: {
          if("layout/fragment_select_watchlist_0".equals(tag)) {
            return new SelectWatchlistBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_watchlist is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINITIALGROUPROW: {
          if("layout/item_initial_group_row_0".equals(tag)) {
            return new InitialGroupRowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_initial_group_row is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPICKABLEMULTIPLIEROW: {
          if("layout/item_pickable_multiplie_row_0".equals(tag)) {
            return new PickableMultiplieRowBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_pickable_multiplie_row is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPICKABLEROW: {
          if("layout/item_pickable_row_0".equals(tag)) {
            return new ItemPickableRowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_pickable_row is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Switching on a null String would throw NullPointerException, so null becomes "", which
    // matches no case and returns 0, the same as any unknown tag.
    switch (tag == null ? "" : tag) {
      case "layout/activity_configuration_0": return R.layout.activity_configuration;
      case "layout/fragment_facets_picking_0": return R.layout.fragment_facets_picking;
      case "layout/fragment_select_watchlist_0": return R.layout.fragment_select_watchlist;
      case "layout/item_initial_group_row_0": return R.layout.item_initial_group_row;
      case "layout/item_pickable_multiplie_row_0": return R.layout.item_pickable_multiplie_row;
      case "layout/item_pickable_row_0": return R.layout.item_pickable_row;
      default: return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR._all and BR.viewModel have names here; any other id gives null.
    return localId == BR._all ? "_all" : localId == BR.viewModel ? "viewModel" : null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Multi-root variant: a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout only the tag of views[0] is checked, and a missing tag throws. Because
      // the switch below has no cases, a known layout with a tag still gets null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
}
