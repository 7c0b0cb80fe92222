/*
 * Access to per-user playback tickets keyed by uid and recordId: list, single lookup, insert, and
 * a wipe of everything one uid holds.
 */
package unnamed;

import com.brariro.hoo.model.watch.VideoAuthBean;

import java.util.List;

/**
 * The `video_auth` table; implemented by VideoAuthDaoImpl.
 */
public interface VideoAuthDao {
   List<VideoAuthBean> findByUid(String uid);

   /** Null when the user holds no ticket for this record. */
   VideoAuthBean getVideoAuth(String uid, long recordId);

   /** authId 0 lets the database assign the key. */
   void insert(VideoAuthBean auth);

   /**
    * Removes every ticket of the given uid.
    */
   void deleteByUid(String uid);
}
