package brirorio.helpermax.activity.entity;

/**
 * One row of the settings screen: a named choice among choiceArray.
 */
public class SettingItemEntity {
    /** Id (R.id.setting_*) of the row's view. */
    private final int viewId;
    private final int iconResID;
    private final String name;
    private final String[] choiceArray;
    private final int checkedPosition;
    /** False when the user config from the server fixes this setting. */
    private final boolean allowEditUserConfig;

    public SettingItemEntity(int viewId, int iconResID, String name, String[] choiceArray,
                             int checkedPosition, boolean allowEditUserConfig) {
        this.viewId = viewId;
        this.iconResID = iconResID;
        this.name = name;
        this.choiceArray = choiceArray;
        this.checkedPosition = checkedPosition;
        this.allowEditUserConfig = allowEditUserConfig;
    }

    public int getId() {
        return viewId;
    }

    public int getIconResID() {
        return iconResID;
    }

    public String getName() {
        return name;
    }

    public String[] getChoiceArray() {
        return choiceArray;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public boolean isAllowEditUserConfig() {
        return allowEditUserConfig;
    }
}
