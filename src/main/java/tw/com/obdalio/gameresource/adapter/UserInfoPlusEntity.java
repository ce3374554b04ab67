package tw.com.obdalio.gameresource.adapter;

/**
 * The keep-alive user info as the screens read it back from KeepAliveService's broadcast JSON:
 * the same model as com.pelviria.ghapimodel.UserInfoPlusEntity, which already has every getter.
 */
public class UserInfoPlusEntity extends com.pelviria.ghapimodel.UserInfoPlusEntity implements UserInfoAdapter {
}
