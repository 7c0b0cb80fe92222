/*
 * Declares blocking lookups and writes for cached chat users, keyed by IM user name or userId.
 */
package unnamed;

import com.brariro.hoo.model.chat.ChatUserBean;

/**
 * The `chat_user` table; implemented by ChatUserDaoImpl.
 */
public interface ChatUserDao {
   /** Null when no row has this IM user name. */
   ChatUserBean findByUsername(String easemobUserName);

   /** Null when no row has this userId. */
   ChatUserBean getChatUserById(String userId);

   void insertUser(ChatUserBean user);

   /**
    * Each user is matched by its userId. All given users are updated in one transaction.
    */
   void update(ChatUserBean... users);
}
