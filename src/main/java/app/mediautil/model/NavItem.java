package app.mediautil.model;

/**
 * One entry of the navigation drawer.
 */
public class NavItem {
    public String title;
}
