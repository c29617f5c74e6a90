package unnamed

/** Dialog, popup-menu and bundle helpers (the same companion as AlertDialogs). */
typealias SelrotecUtils4 = AlertDialogs
