package restore;

/**
 * The restore credential service, as the client reaches it through its binder.
 */
public interface RestoreService {
}
