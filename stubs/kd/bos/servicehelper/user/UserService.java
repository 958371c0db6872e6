// Stand-in for the host platform (kd.bos): the user service handed to permission look-ups.
package kd.bos.servicehelper.user;

public class UserService {
}
