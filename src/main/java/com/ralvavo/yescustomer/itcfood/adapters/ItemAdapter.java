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
import java.util.List;

/**
 * One checkbox row per code. The current selection is sent to Main through filterByCodes.
 * checkStates is indexed by adapter position.
 */
public class ItemAdapter extends RecyclerView.Adapter {
    List<String> items;
    Context context;

    boolean[] checkStates;
    boolean checkedByDefault = false;
    List<String> selectedItems;
    ArrayList<String> checkedItems = new ArrayList<>();

    public ItemAdapter(List<String> items, Context context, boolean checkedByDefault) {
        this.items = items;
        this.context = context;
        // One slot per initial item. The items list must not grow afterwards, or bindHolder
        // indexes past the end of checkStates.
        checkStates = new boolean[items.size()];
        this.checkedByDefault = checkedByDefault;
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_data, parent, false);

        ItemHolder holder = new ItemHolder(view);
        // Replaced on every holder creation, so it only collects clicks made since the most recent
        // holder was inflated.
        selectedItems = new ArrayList<>();

        return holder;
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
        holder.checkBox.setChecked(false);
        if (checkStates[position] == true) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // This listener also fires for the setChecked call at the end of this method, not only for
        // taps. With checkedByDefault, each bind that flips the box on appends the label to
        // checkedItems again, so duplicates can build up.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedByDefault) {

                    if (holder.checkBox.isChecked()) {
                        String item = items.get(position);
                        checkedItems.add(holder.label.getText().toString());
                        if (context instanceof Main) {
                            ((Main) context).filterByCodes(checkedItems);
                        }
                    }
                }


            }
        });
        // Clicks, not check changes, update checkStates and selectedItems. Programmatic setChecked
        // calls never change the saved state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = holder.label.getText().toString();
                if (holder.checkBox.isChecked()) {
                    checkStates[position] = true;
                } else {
                    checkStates[position] = false;
                }
                if (holder.checkBox.isChecked()) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                if (context instanceof Main) {
                    ((Main) context).filterByCodes(selectedItems);
                }
            }
        });

        // This runs after both listeners are attached, so the change listener sees it. It
        // overrides the checkStates value applied above.
        holder.checkBox.setChecked(checkedByDefault);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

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
