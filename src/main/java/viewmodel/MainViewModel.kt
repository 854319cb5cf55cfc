package viewmodel

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
