package com.miroro.oasis.bean.AvatarBeans;

/**
 * A slider option of a face category: its id, name and icon, and whether it is the selected one.
 */
public class AvatarProgressOption {
    private int optionId;
    private String optionName;
    private int optionResId;
    private boolean select;

    public AvatarProgressOption(int optionId, String optionName, int optionResId) {
        this.optionId = optionId;
        this.optionName = optionName;
        this.optionResId = optionResId;
    }

    public int getOptionId() { return optionId; }
    public String getOptionName() { return optionName; }
    public int getOptionResId() { return optionResId; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
