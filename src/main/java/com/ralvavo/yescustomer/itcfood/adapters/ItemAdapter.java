/*
 * Shows a list of code strings, each with a checkbox, and reports the chosen codes to the hosting
 * Main activity through filterByCodes. checkStates keeps each position's checked state so that
 * recycled views show the right box. Taps update checkStates and selectedItems. In
 * checked-by-default mode, a change listener also maintains checkedItems. With checkedByDefault
 * set, the constructor starts with every code selected and filters by all of them at once.
 */
package com.ralvavo.yescustomer.itcfood.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.Main;
import com.ralvavo.yescustomer.itcfood.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    List<String> items;
    Context context;

    /**
     * Indexed by adapter position and sized once from the initial item count.
     */
    boolean[] checkStates;
    boolean checkedByDefault = false;
    /**
     * selectedItems follows taps in either mode, while checkedItems is only kept up to date when
     * checkedByDefault is set.
     */
    List<String> selectedItems = new ArrayList<>();
    ArrayList<String> checkedItems = new ArrayList<>();

    public ItemAdapter(List<String> items, Context context, boolean checkedByDefault) {
        this.items = items;
        this.context = context;
        // One slot per initial item, each starting at the default. The items list must not grow
        // afterwards, or bindHolder indexes past the end of checkStates.
        checkStates = new boolean[items.size()];
        Arrays.fill(checkStates, checkedByDefault);
        this.checkedByDefault = checkedByDefault;
        // Checked by default, every code is selected from the start.
        if (checkedByDefault) {
            selectedItems.addAll(items);
            checkedItems.addAll(items);
            if (context instanceof Main) {
                ((Main) context).filterByCodes(selectedItems);
            }
        }
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_data, parent, false);

        return new ItemHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }


    public void bindHolder(final ItemHolder holder, final int position) {


        holder.label.setText(items.get(position));
        // These calls run before this bind's listeners are attached. They therefore reach any
        // listeners the holder still carries from its previous bind.
        holder.checkBox.setChecked(false);
        if (checkStates[position] == true) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // This listener also fires for the setChecked calls of a later bind of this holder, not only
        // for taps. With checkedByDefault, checkedItems holds each checked label once.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedByDefault) {

                    if (holder.checkBox.isChecked()) {
                        String item = items.get(position);
                        if (!checkedItems.contains(holder.label.getText().toString())) {
                            checkedItems.add(holder.label.getText().toString());
                        }
                        if (context instanceof Main) {
                            ((Main) context).filterByCodes(checkedItems);
                        }
                    } else {
                        checkedItems.remove(holder.label.getText().toString());
                    }
                }


            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before onClick runs, so isChecked already holds the new
                // state. For example, with items A and B unchecked by default, tapping A sets
                // checkStates[0], makes selectedItems [A] and filters by A.
                String item = holder.label.getText().toString();
                if (holder.checkBox.isChecked()) {
                    checkStates[position] = true;
                } else {
                    checkStates[position] = false;
                }
                if (holder.checkBox.isChecked()) {
                    selectedItems.add(item);
                } else {
                    // remove drops one matching entry. When checked by default, selectedItems
                    // starts out holding every item, so unchecking a code takes it out of that
                    // full list.
                    selectedItems.remove(item);
                }
                if (context instanceof Main) {
                    ((Main) context).filterByCodes(selectedItems);
                }
            }
        });

        // This runs after both listeners are attached and applies the same saved state as above.
        holder.checkBox.setChecked(checkStates[position]);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the checkbox and label of one list_data row, looked up once when the row is inflated.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView label;

        public ItemHolder(View view) {
            super(view);

            checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            label = (TextView) view.findViewById(R.id.textView1);
        }
    }
}
