/*
 * Room DAO for user rows: varargs insert, delete and update, a list delete, a suspending read of
 * all rows, and a blocking lookup by userId.
 */
package unnamed;

import com.brariro.hoo.model.login.UserBean;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * The `user` table; implemented by UserDaoImpl.
 */
public interface UserDao {
   void insert(UserBean... users);

   void delete(UserBean... users);

   void deleteAll(List<UserBean> users);

   void update(UserBean... users);

   /**
    * The Java form of a Kotlin suspend function: the list comes back through the Continuation, and
    * the Object return can be the suspension marker.
    */
   Object getAllUsers(Continuation<? super List<UserBean>> continuation);

   /** Null when no row has this userId. */
   UserBean getUserById(String userId);
}
