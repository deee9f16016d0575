/*
 * Feeds an expandable list in which each group is one patient and each child is one of that
 * patient's lab orders (EmrModel). A group's title string does two jobs: it is the key into the
 * detail map, and it holds the patient id and name, split at the first comma. Group and child
 * views are inflated once and then reused, and their listeners are reattached on every bind so a
 * reused row acts on the item it now shows. The row menus appear only when the context is a
 * LabModule, which they call into to upload a report or start a voice call; in any other context
 * the menu icons are hidden.
 */
package com.evlevan.dot.labmodule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.evlevan.dot.R;
import com.evlevan.dot.doctormodels.EmrModel;
import com.evlevan.dot.services.DateConverter;

import java.util.HashMap;
import java.util.List;

public class LabOrderAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Sets the group order, and each entry must also be a key of expandableListDetail. For a
     * missing key the map returns null, and getChild and getChildrenCount then throw a
     * NullPointerException.
     */
    private List<String> expandableListTitle;
    private HashMap<String, List<EmrModel>> expandableListDetail;
    /**
     * Position of the group drawn with the highlight background; it starts at 0, so group 0 is
     * highlighted until this changes.
     */
    int select = 0;

    public LabOrderAdapter(Context context, List<String> expandableListTitle,
                           HashMap<String, List<EmrModel>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final EmrModel labOrderModel = (EmrModel) getChild(groupPosition, childPosition);
        // Child rows keep no holder, so the text views and the menu icon are looked up again on
        // every bind, for new and reused rows alike.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.laborders_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.lab_name);
        TextView category = (TextView) convertView.findViewById(R.id.lab_category);
        TextView orderId = (TextView) convertView.findViewById(R.id.order_id);
        TextView date = (TextView) convertView.findViewById(R.id.date_txt);
        TextView createdBy = (TextView) convertView.findViewById(R.id.lab_createdBy);
        final ImageView moreMenu = (ImageView) convertView.findViewById(R.id.more_menu);

        name.setTypeface(null, Typeface.BOLD);
        name.setTextColor(context.getResources().getColor(R.color.primary_darklight));
        category.setTextColor(context.getResources().getColor(R.color.text_color));
        name.setText(labOrderModel.getName());
        category.setText(labOrderModel.getCategory());
        orderId.setText("Order Id : " + labOrderModel.getId());
        date.setText(DateConverter.dateConvert(labOrderModel.getIssuedDate()));
        createdBy.setText("CreatedBy : " + labOrderModel.getCreatedBy());

        // Only a LabModule host gets the menu, and the cast in the Yes handler depends on this
        // check. Visibility is set in both branches because a reused row may still carry the other
        // state.
        if (context instanceof LabModule) {
            moreMenu.setVisibility(View.VISIBLE);
            // Each bind replaces the previous listener, so the captured labOrderModel is the order
            // this row currently shows, not the one it was first inflated for.
            moreMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, moreMenu);
                    popup.inflate(R.menu.add_to_patient);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.forward_to_patient:
                                    // Asks for confirmation first; Cancel, and tapping outside
                                    // (setCancelable true), only close the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyleRegistration);
                                    builder.setCancelable(true);
                                    builder.setMessage("Do You want to upload report to Patient");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Dismisses the dialog, then passes the order's
                                            // encLabLinkId to LabModule.showFileChooser.
                                            dialog.dismiss();
                                            ((LabModule) context).showFileChooser(labOrderModel.getEncLabLinkId());
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    // Returning true marks the click as handled; any other menu id
                                    // returns false and is left to default handling.
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
        } else {
            moreMenu.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Follows the same title-then-list lookup as getChild, so the size reported here matches
        // the children getChild can return.
        return this.expandableListDetail.get(this.expandableListTitle.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.expandableListTitle.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final ViewHolder holder;
        String listTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lab_pharmacy_list_group, null);
            // The holder is stored as the view's tag, so a reused group view skips the three
            // lookups.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.headingTitle.setTypeface(null, Typeface.BOLD);
        // Only the group at position select gets the dark highlight. Every other group has the
        // heading background set explicitly, because a reused view may still hold the highlight
        // colour.
        if (select == groupPosition) {
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_darklight));
        } else {
            holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.prescription_heading_background));
        }

        // group title is "patientId,patientName"
        int comma = listTitle.indexOf(",");
        // Splits at the first comma: for "p17,Patient One" the comma is at index 3, giving id
        // "p17" and name "Patient One". Any later commas stay in the name. A title with no comma
        // gives indexOf -1, and substring(0, -1) throws.
        final String patientId = listTitle.substring(0, comma);
        final String patientName = listTitle.substring(comma + 1);
        holder.headingTitle.setText(patientName);

        // As with the child rows, the menu exists only under LabModule. Chat opens
        // LabOrdersChatting with the parsed name and id under the keys patName and patId, and
        // voice call hands the same pair to LabModule.startCall.
        if (context instanceof LabModule) {
            holder.more_menu.setVisibility(View.VISIBLE);
            holder.more_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, holder.more_menu);
                    popup.getMenuInflater().inflate(R.menu.pharmacy_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_chat:
                                    context.startActivity(new Intent(context, LabOrdersChatting.class).putExtra("patName", patientName).putExtra("patId", patientId));
                                    return true;
                                case R.id.action_voice_call:
                                    ((LabModule) context).startCall(patientName, patientId);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
        } else {
            holder.more_menu.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group view's title, background layout and menu icon, which are looked up once for
     * each inflated group view.
     */
    class ViewHolder {
        TextView headingTitle;
        RelativeLayout relativeLayout;
        ImageView more_menu;

        public ViewHolder(View view) {
            headingTitle = (TextView) view.findViewById(R.id.listTitle);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            more_menu = (ImageView) view.findViewById(R.id.list_more_menu);
        }
    }
}
