package bhakti.sagar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bhakti.sagar.saxophone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "saxophone";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "5.3";
}
