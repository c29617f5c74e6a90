package unnamed

typealias ScreenCallbacks = androidx.appcompat.view.menu.MenuPresenter.Callback
